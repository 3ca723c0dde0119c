/*
 * Lists the tasks assigned to the signed-in user. onCreateView binds a ListView, a progress bar
 * and a no-records label, reads the user id from the "userdetails" preferences and calls wallet
 * right away, with no connectivity check. wallet starts a fresh list and posts the id on a Volley
 * queue created on first use. The response listener turns each element of the "data" array into an
 * InproressModel and hands the list to a ProgressAdapter. When the list ends up empty, or any step
 * fails, the progress bar is hidden and the no-records label is shown in its place.
 */
package com.drasanex.digiapp.fragment;

import android.content.Context;
import android.content.SharedPreferences;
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

public class TodayTask extends Fragment {

    ListView listView;
    /**
     * Replaced by every wallet call and filled only inside the response listener, which adds to
     * whatever list this field holds when it runs.
     */
    ArrayList<InproressModel> inproressModelArrayList;
    String userid;
    ProgressBar progressBar;
    TextView norecordimg;
    RequestQueue requestQueue;
    public TodayTask() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_today_task, container, false);
        listView = (ListView) rootView.findViewById(R.id.list);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbbr);
        norecordimg = (TextView) rootView.findViewById(R.id.norecord_img);

        SharedPreferences preferences = this.getActivity().getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        // Unlike the other screens, this one falls back to a fixed id when none is stored.
        userid = preferences.getString("userid", "14541");
        // Runs on every view creation, so coming back to this fragment reloads the list from the
        // server.
        wallet();

        return rootView;
    }

    public void wallet() {
        inproressModelArrayList = new ArrayList<>();

        final String REQUEST_URL = "http://203.0.113.10:9090/digiapp/workAssign.php";
        JSONArray jArrayInput = new JSONArray();
        JSONObject jObjectInput = new JSONObject();

        try {
            jObjectInput.accumulate("Content-Type", "application/json");
            jObjectInput.accumulate("userId", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        jArrayInput.put(jObjectInput);
        // Preparing Volley JSON Object Request
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,REQUEST_URL, jObjectInput,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("todays_response--brk", String.valueOf(response));
                        try {

                            String error = response.getString("error");

                            // A flag other than "false" shows no error by itself; it leaves the
                            // list empty, and the size check below turns that into the no-records
                            // label.
                            if (error.equalsIgnoreCase("false")) {

                                progressBar.setVisibility(View.INVISIBLE);
                                JSONArray jsonArray = response.getJSONArray("data");

                                // Every element must carry all fifteen keys. A missing key throws,
                                // and the catch block shows the no-records label. Models added
                                // before the bad element are never displayed, because the adapter
                                // is set only after the loop.
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    InproressModel inproressModel = new InproressModel();
                                    inproressModel.setPackage_ID(jsonArray.getJSONObject(i).getString("Package_ID"));
                                    inproressModel.setWorkassign_Date(jsonArray.getJSONObject(i).getString("Workassign_Date"));
                                    inproressModel.setWorkassign_By(jsonArray.getJSONObject(i).getString("Workassign_By"));
                                    inproressModel.setWorkStatus(jsonArray.getJSONObject(i).getString("WorkStatus"));
                                    inproressModel.setAmount_Credit(jsonArray.getJSONObject(i).getString("Amount_Credit"));
                                    inproressModel.setApproved_Amount(jsonArray.getJSONObject(i).getString("Approved_Amount"));
                                    inproressModel.setApproved_By(jsonArray.getJSONObject(i).getString("Approved_By"));
                                    inproressModel.setStatus(jsonArray.getJSONObject(i).getString("Status"));
                                    inproressModel.setPackage_Name(jsonArray.getJSONObject(i).getString("Package_Name"));
                                    // The server's "AppSdesc" value is stored through
                                    // setShortAppSdesc, and its "AppDesc" value through
                                    // setAppSdesc.
                                    inproressModel.setShortAppSdesc(jsonArray.getJSONObject(i).getString("AppSdesc"));
                                    inproressModel.setAppSdesc(jsonArray.getJSONObject(i).getString("AppDesc"));
                                    inproressModel.setIcon(jsonArray.getJSONObject(i).getString("Icon"));
                                    inproressModel.setClickBLabel(jsonArray.getJSONObject(i).getString("ClickBLabel"));
                                    inproressModel.setWebUrl(jsonArray.getJSONObject(i).getString("webUrl"));
                                    inproressModel.setWork_url(jsonArray.getJSONObject(i).getString("work_url"));

                                    inproressModelArrayList.add(inproressModel);
                                }

                            } else {
                                progressBar.setVisibility(View.INVISIBLE);

                            }

                            // Example: a success response with an empty "data" array skips the
                            // loop, the size is 0, and the label appears. When there are items,
                            // the progress bar was already hidden on the success path above.
                            if (inproressModelArrayList.size() > 0) {
                                ProgressAdapter mAdapter = new ProgressAdapter(getActivity(), inproressModelArrayList);
                                listView.setAdapter(mAdapter);
                            } else {
                                progressBar.setVisibility(View.INVISIBLE);
                                norecordimg.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.INVISIBLE);
                            norecordimg.setVisibility(View.VISIBLE);

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
               // Network and HTTP errors end in the same state as an empty list.
               progressBar.setVisibility(View.INVISIBLE);
                norecordimg.setVisibility(View.VISIBLE);

            }
        });
        // Adding request to volley request queue
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(jsonObjReq);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the queue, which is null if no request was made, to CommonFunctions.stopQueue.
        CommonFunctions.stopQueue(requestQueue);
    }
}
