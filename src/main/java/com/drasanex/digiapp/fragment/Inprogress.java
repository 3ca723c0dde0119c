/*
 * Loads the signed-in user's in-progress work items from the server and shows them in a list.
 * onCreateView reads the user id from the "userdetails" preferences, shows the progress bar and
 * calls wallet, which posts the id as JSON through a Volley queue. The response callback parses
 * the "data" array into InproressModel objects and hands them to a ProgressAdapter. Every failure
 * path hides the progress bar and shows the no-record text instead: an error flag, an empty array,
 * a malformed entry or a network error. The queue is created lazily and handed to
 * CommonFunctions.stopQueue when the fragment is destroyed.
 */
package com.drasanex.digiapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drasanex.digiapp.R;
import com.drasanex.digiapp.common.CommonFunctions;
import com.drasanex.digiapp.adapter.ProgressAdapter;
import com.drasanex.digiapp.model.InproressModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inprogress extends Fragment {
    ListView listView;
    String url;
    String userid;
    TextView norecordimg;
    /**
     * Replaced by a new empty list on every wallet call, so repeated calls never append to earlier
     * results.
     */
    ArrayList<InproressModel> inproressModelArrayList;
    ProgressBar pbbr;
    RequestQueue queue;


    public Inprogress() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.activity_inprogress, container, false);

        // Falls back to an empty string when no user id has been saved, and that empty id is still
        // sent.
        userid = getActivity().getSharedPreferences("userdetails", Context.MODE_PRIVATE).getString("userid", "");
        norecordimg = (TextView) rootView.findViewById(R.id.norecord_img);
        listView = (ListView) rootView.findViewById(R.id.activityprg_lv);
        pbbr = (ProgressBar) rootView.findViewById(R.id.pbbr);
        pbbr.setVisibility(View.VISIBLE);
        url = "http://203.0.113.10:9090/digiapp/inProgressWork.php";
        wallet();
        return rootView;

    }

    public void wallet() {
        inproressModelArrayList = new ArrayList<>();
        JSONArray jArrayInput = new JSONArray();
        final JSONObject jObjectInput = new JSONObject();
        try {
            jObjectInput.accumulate("Content-Type", "application/json");
            jObjectInput.accumulate("userId", userid);
            Log.e("userid", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jArrayInput.put(jObjectInput);
        // Volley sends jObjectInput as the POST body and delivers both callbacks on the main
        // thread, which is why they can touch views directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jObjectInput, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("inproress_response--brk", String.valueOf(response));
                try {
                    // Only an "error" value equal to "false", ignoring case, counts as success; a
                    // missing "error" key throws JSONException and lands in the catch below.
                    if (response.getString("error").equalsIgnoreCase("false")) {

                        pbbr.setVisibility(View.INVISIBLE);

                        JSONArray jsonArray = response.getJSONArray("data");
                        // Every entry must carry every key read here. A single missing key throws,
                        // aborts the loop and skips setting the adapter, so items already parsed
                        // are not shown either. AppSdesc feeds the short description and AppDesc
                        // the long one.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            InproressModel model = new InproressModel();
                            model.setPackage_ID(jsonArray.getJSONObject(i).getString("Package_ID"));
                            model.setWorkassign_By(jsonArray.getJSONObject(i).getString("Workassign_By"));
                            model.setWorkStatus(jsonArray.getJSONObject(i).getString("WorkStatus"));
                            model.setAmount_Credit(jsonArray.getJSONObject(i).getString("Amount_Credit"));
                            model.setApproved_Amount(jsonArray.getJSONObject(i).getString("Approved_Amount"));
                            model.setApproved_By(jsonArray.getJSONObject(i).getString("Approved_By"));
                            model.setStatus(jsonArray.getJSONObject(i).getString("Status"));
                            model.setPackage_Name(jsonArray.getJSONObject(i).getString("Package_Name"));
                            model.setShortAppSdesc(jsonArray.getJSONObject(i).getString("AppSdesc"));
                            model.setAppSdesc(jsonArray.getJSONObject(i).getString("AppDesc"));
                            model.setIcon(jsonArray.getJSONObject(i).getString("Icon"));
                            model.setClickBLabel(jsonArray.getJSONObject(i).getString("ClickBLabel"));
                            model.setWebUrl(jsonArray.getJSONObject(i).getString("webUrl"));
                            model.setWork_url(jsonArray.getJSONObject(i).getString("work_url"));
                            inproressModelArrayList.add(model);


                        }
                    } else {
                        pbbr.setVisibility(View.INVISIBLE);
                        norecordimg.setVisibility(View.VISIBLE);
                    }
                    // A successful response with an empty "data" array reaches this else branch,
                    // so the user sees the no-record text rather than a blank list.
                    if (inproressModelArrayList.size() > 0) {
                        ProgressAdapter progressAdapter = new ProgressAdapter(getActivity(), inproressModelArrayList);
                        listView.setAdapter(progressAdapter);
                    } else {
                        pbbr.setVisibility(View.INVISIBLE);
                        norecordimg.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures end the same way as a server error flag: spinner hidden,
                    // no-record text shown.
                    pbbr.setVisibility(View.INVISIBLE);
                    norecordimg.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pbbr.setVisibility(View.INVISIBLE);
                norecordimg.setVisibility(View.VISIBLE);

            }
        });

        // One queue per fragment instance is created on the first call and reused by later calls.
        if (queue == null) queue = Volley.newRequestQueue(getActivity());
        queue.add(jsonObjectRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonFunctions.stopQueue(queue);
    }
}
