/*
 * Shows the signed-in user's contact and bank details on a read-only screen. When the view is
 * created it reads the user id saved in the "userdetails" preferences and checks connectivity
 * through CommonFunctions.isOnline. Only when online does it call profiledata, which posts the id
 * as a JSON body on a Volley queue. The response listener runs later and writes seven string
 * fields into the TextViews looked up in onCreateView, so those lookups must happen before the
 * request is sent. The progress bar is shown at the start and hidden on every outcome, and the
 * queue is handed to CommonFunctions.stopQueue in onDestroy.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drasanex.digiapp.R;
import com.drasanex.digiapp.common.CommonFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    /**
     * Copied from preferences in onCreateView and sent as "userId" in the profile request.
     */
    String userid;

    TextView Mobileno_txt,Name_txt,EmailID_txt,Accountno_txt,BankName_txt,BranchAddress_txt,IFSCCode_txt;
    /**
     * Last values received from the server, set by the response listener just before they are
     * copied into the matching TextViews.
     */
    String Mobileno,Name,EmailID,Accountno,BankName,BranchAddress,IFSCCode;
    ProgressBar progressBar;
    /**
     * Raw "error" flag from the last response, compared case-insensitively with "false", so any
     * other value counts as failure.
     */
    String error;
    String errmsg ;
    /**
     * Created on the first request and reused afterwards; it is still null if no request was ever
     * sent, and onDestroy passes it on as it is.
     */
    RequestQueue requestQueue;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_user_profile, container, false);
        // The other fragments read the same preferences file and key, so all of them identify the
        // user the same way.
        SharedPreferences preferences=getActivity().getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        userid=preferences.getString("userid","");

        Mobileno_txt=(TextView)rootView.findViewById(R.id.phone_txt);
        Name_txt=(TextView)rootView.findViewById(R.id.username_txt);
        EmailID_txt=(TextView)rootView.findViewById(R.id.useremail_txt);
        Accountno_txt=(TextView)rootView.findViewById(R.id.acc_txt);
        BankName_txt=(TextView)rootView.findViewById(R.id.bankname_txt);
        BranchAddress_txt=(TextView)rootView.findViewById(R.id.branchadd_txt);
        IFSCCode_txt=(TextView)rootView.findViewById(R.id.ifsc_txt);

        progressBar=(ProgressBar)rootView.findViewById(R.id.pbbr_profile);
        // Visible from the start; the offline branch below and every callback of the request hide
        // it again.
        progressBar.setVisibility(View.VISIBLE);
        boolean isonline = CommonFunctions.isOnline(getActivity());

        if (isonline) {
            // Returns at once; the views are filled later by the response listener.
            profiledata();
        }else {
            progressBar.setVisibility(View.INVISIBLE);
            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
        }




        return rootView;
    }

    public void profiledata(){
        final String REQUEST_URL = "http://203.0.113.10:9090/digiapp/userDetails.php";
        JSONArray jArrayInput = new JSONArray();
        JSONObject jObjectInput = new JSONObject();

        try {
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
                        Log.e("response--brk", String.valueOf(response));
                        try {

                            // getString throws when a key is missing, so a response without
                            // "error" or "error_msg" goes to the catch block, which only hides the
                            // progress bar and shows no message.
                            error = response.getString("error");
                            errmsg = response.getString("error_msg");

                            if (error.equalsIgnoreCase("false")) {
                                progressBar.setVisibility(View.INVISIBLE);

                                // All seven keys must be present; if any one is missing the
                                // exception is thrown before any TextView is set, so the screen
                                // keeps its old text.
                                Mobileno= response.getString("Mobileno");
                                Name= response.getString("Name");
                                EmailID= response.getString("EmailID");
                                Accountno= response.getString("Accountno");
                                BankName= response.getString("BankName");
                                BranchAddress= response.getString("BranchAddress");
                                IFSCCode= response.getString("IFSCCode");


                                Mobileno_txt.setText(Mobileno);
                                Name_txt.setText(Name);
                                EmailID_txt.setText(EmailID);
                                Accountno_txt.setText(Accountno);
                                BankName_txt.setText(BankName);
                                BranchAddress_txt.setText(BranchAddress);
                                IFSCCode_txt.setText(IFSCCode);

                            } else {
                                progressBar.setVisibility(View.INVISIBLE);

                                // Shows the server's own message, which was read before the flag
                                // was tested.
                                Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.INVISIBLE);

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
               // Network and HTTP failures only hide the progress bar; the user sees no message.
               progressBar.setVisibility(View.INVISIBLE);

            }
        });
        // Adding request to volley request queue
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(jsonObjReq);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonFunctions.stopQueue(requestQueue);
    }
}
