/*
 * Lets a user send a support complaint made of a name, a mobile number, a subject and a query
 * text. onCreateView binds the four EditTexts and two buttons, builds a non-cancelable progress
 * dialog and registers the fragment as the click listener for both buttons. A tap on OK checks
 * connectivity, then runs Validate, and only if every field passes does it call Support. Support
 * posts the trimmed field values as JSON through a Volley queue that is created on first use. On
 * success the form is cleared and a confirmation dialog appears; on failure the progress dialog is
 * dismissed and, for server or network errors, a toast is shown.
 */
package com.drasanex.digiapp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

public class SupportFragment extends Fragment implements View.OnClickListener {



    EditText _support_username,_support_mobile,_support_subject,_support_query;
    Button _support_cancel,_support_ok;
    /**
     * Read from preferences in onCreateView; the complaint body built in Support does not include
     * it.
     */
    String userid;
    /**
     * Built once per view creation and reused for every send; because it cannot be cancelled, the
     * user waits until a response callback dismisses it.
     */
    ProgressDialog dialog;
    RequestQueue requestQueue;

    public static SupportFragment newInstance() {
        return new SupportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_support, container, false);
        _support_username=(EditText)rootView.findViewById(R.id._edttxt_support_name);
        _support_mobile=(EditText)rootView.findViewById(R.id._edttxt_support_mobile);
        _support_subject=(EditText)rootView.findViewById(R.id._edttxt_support_subject);
        _support_query=(EditText)rootView.findViewById(R.id._edttxt_support_query);

        _support_cancel=(Button)rootView.findViewById(R.id._btn_support_cancel);
        _support_ok=(Button)rootView.findViewById(R.id._btn_support_ok);

        SharedPreferences preferences = this.getActivity().getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        userid=preferences.getString("userid","");
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("sending...");
        dialog.setCancelable(false);


        // Both buttons go to onClick below, which tells them apart by view id.
        _support_cancel.setOnClickListener(this);
        _support_ok.setOnClickListener(this);

        return rootView;
    }

    /**
     * Called only after Validate returned true; it sends whatever the fields hold at that moment.
     */
    public void Support(){

        // Shown before the request is built, so the screen is covered while the request is in
        // flight.
        dialog.show();
        final String REQUEST_URL = "http://203.0.113.10:9090/digiapp/addComplain.php";
        JSONArray jArrayInput = new JSONArray();
        JSONObject jObjectInput = new JSONObject();

        try {
            // Values are trimmed here just as Validate trims them, so the text that was checked is
            // the text that gets sent.
            jObjectInput.accumulate("Name", _support_username.getText().toString().trim());
            jObjectInput.accumulate("Mobileno", _support_mobile.getText().toString().trim());
            jObjectInput.accumulate("Subject",_support_subject.getText().toString().trim());
            jObjectInput.accumulate("Querys" , _support_query.getText().toString().trim());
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

                            // A missing "error" or "error_msg" key throws, which lands in the
                            // catch block; that block only dismisses the dialog and says nothing
                            // to the user.
                            String error = response.getString("error");
                            String error_msg = response.getString("error_msg");
                            if (error.equalsIgnoreCase("false")) {

                                // The form is cleared only on success, so after a server-reported
                                // error the user can correct the entries and resend without
                                // retyping.
                                _support_username.setText("");
                                _support_mobile.setText("");
                                _support_subject.setText("");
                                _support_query.setText("");

                                dialog.dismiss();
                                // The confirmation appears only after the progress dialog has been
                                // dismissed.
                                showSaveDialog();


                            } else {
                                dialog.dismiss();

                                // Shows the server's message for a rejected complaint.
                                Toast.makeText(getActivity(), error_msg, Toast.LENGTH_SHORT).show();


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.dismiss();

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // Covers network and HTTP errors, where no server message is available.
                Toast.makeText(getActivity(), "Something went wrong! Please try again", Toast.LENGTH_SHORT).show();

            }
        });
        // Adding request to volley request queue
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(jsonObjReq);

    }

    @Override
    public void onClick(View v) {

        // Any id other than the two buttons falls to the default case and does nothing.
        switch (v.getId()) {
            case R.id._btn_support_cancel:
                _support_username.setText("");
                _support_mobile.setText("");
                _support_subject.setText("");
                _support_query.setText("");

                break;
            case R.id._btn_support_ok:
                // Connectivity is checked before validation, so an offline user sees only the
                // connection toast and no field errors.
                boolean isonline = CommonFunctions.isOnline(getActivity());

                if (isonline) {
                    boolean isconfirm = Validate();
                    if (isconfirm) {
                        Support();

                    } else {
                        // Validate has already marked each bad field; this toast is a general hint
                        // on top of those marks.
                        Toast.makeText(getActivity(), "Please enter data", Toast.LENGTH_SHORT).show();
                    }

                }
                else {
                    Toast.makeText(getActivity(), "No Internet connection", Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Confirmation after a successful send. It cannot be dismissed with back, and its OK button
     * does nothing beyond closing the dialog.
     */
    public void showSaveDialog() {
        new AlertDialog.Builder(getActivity()).setMessage(
                "Complain Added successfully!")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).show();

    }


    /**
     * Checks every field instead of stopping at the first failure, so all problems are marked at
     * once. A field that passes has any earlier error cleared with setError(null).
     */
    public boolean Validate() {
        boolean valid = true;


        if (_support_username.getText().toString().trim().length() == 0) {
            _support_username.setError("enter user name");
            valid = false;
        } else {
            _support_username.setError(null);
        }

        // Only the trimmed length is checked, so any ten or more characters pass. For example,
        // "98765 43210" stays eleven characters after trimming and is accepted, while "12345"
        // fails.
        if (_support_mobile.getText().toString().trim().length() < 10) {
            _support_mobile.setError("enter 10 digit mobile no.");
            valid = false;
        } else {
            _support_mobile.setError(null);
        }

        if (_support_subject.getText().toString().trim().length() == 0) {
            _support_subject.setError("enter subject");
            valid = false;
        } else {
            _support_subject.setError(null);
        }

        if (_support_query.getText().toString().trim().length() == 0) {
            _support_query.setError("enter your query");
            valid = false;
        } else {
            _support_query.setError(null);
        }




        return valid;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the queue, which is null if nothing was sent, to CommonFunctions.stopQueue.
        CommonFunctions.stopQueue(requestQueue);
    }
}
