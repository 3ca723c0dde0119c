/*
 * Shows the detail screen for one work item chosen in the in-progress list. onCreateView binds the
 * views and calls getDescp, which reads the item's fields from the arguments Bundle built by
 * ProgressAdapter. getDescp then fills the header, loads the icon and opens the item's URL in an
 * embedded WebView. Tapping the action label first reports the work to the server through
 * updateWork when the device is online, then opens the item's work URL in an external browser. A
 * modal progress dialog covers the screen while the update request runs, and the Volley queue is
 * created on first use and passed to CommonFunctions.stopQueue on destroy.
 */
package com.drasanex.digiapp.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.drasanex.digiapp.R;
import com.drasanex.digiapp.common.CommonFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NxtDashboardFragment extends Fragment {


    TextView appname_txt,shortdesc_txt;
    TextView textViewclick;
    TextView imageicon2;
    ImageView imageicon1;
    ProgressBar progressBar;
    WebView webView;
    /**
     * Copies of the argument values. id is the package id that updateWork sends to the server, and
     * workurl is the address the action label opens.
     */
    String myurl,myamount,myimgicon,myappdesc,mybuttonlbl,myappname,id,shortdesc,weburl,workurl;
    String shortdesc_text;
    String amount_txt;
    TextView shortdesc_txt_dnld1,shortdesc_txt_dnld2;
    TextView shortdesc_txt_dnld1_amt,shortdesc_txt_dnld2_amt;
    String userid;
    ProgressDialog progressDialog;
    RequestQueue queue;


    public NxtDashboardFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.activity_next_dashboard, container, false);

        // The dialog is not cancelable, so it only disappears when one of updateWork's callbacks
        // hides it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading....");
        progressDialog.setCancelable(false);

        imageicon1 = (ImageView) rootView.findViewById(R.id.imageicon1);
        imageicon2 = (TextView) rootView.findViewById(R.id.imageicon2);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbbr);
        webView = (WebView) rootView.findViewById(R.id.webview);

        appname_txt = (TextView) rootView.findViewById(R.id.appname_txt);
        shortdesc_txt = (TextView) rootView.findViewById(R.id.shortdesc_txt);
        textViewclick = (TextView) rootView.findViewById(R.id.textViewclick);

        // Empty when no user id was saved; updateWork sends it unchanged.
        userid = getActivity().getSharedPreferences("userdetails", Context.MODE_PRIVATE).getString("userid", "");


        getDescp();
        return rootView;
    }

    public void getDescp() {
        progressBar.setVisibility(View.VISIBLE);
        // Requires arguments to have been set before the fragment was shown; without them bundle
        // is null and the first getString throws. Keys absent from the Bundle simply give null.
        Bundle bundle = this.getArguments();
        myurl = bundle.getString("url");
        myamount = bundle.getString("amount");
        myimgicon = bundle.getString("imgicon");
        myappdesc = bundle.getString("appdesc");
        mybuttonlbl = bundle.getString("buttonlbl");
        myappname = bundle.getString("appname");
        id = bundle.getString("id");

        shortdesc=  bundle.getString("shortdesc");
        weburl=  bundle.getString("weburl");
        workurl=  bundle.getString("workurl");

        textViewclick.setText(mybuttonlbl);

        textViewclick.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View view) {
                                                 // The server update is only attempted when
                                                 // CommonFunctions.isOnline reports a connection;
                                                 // when offline a toast is shown and the browser is
                                                 // still opened.
                                                 if (CommonFunctions.isOnline(getActivity())) {
                                                     updateWork();
                                                 } else {
                                                     Toast.makeText(getActivity(), "Check your internet connection", Toast.LENGTH_SHORT).show();
                                                 }
                                                 // The browser launch runs whatever the update
                                                 // outcome, and the intent starts before any response
                                                 // is handled, because the request is asynchronous
                                                 // and its callback runs on the main thread after
                                                 // this click returns. Any exception while building
                                                 // or starting the intent is swallowed, for example
                                                 // when no app handles the URL, so the tap cannot
                                                 // crash the screen.
                                                 try {
                                                     Intent intent = new Intent();
                                                     intent.setAction(Intent.ACTION_VIEW);
                                                     intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                                     intent.setData(Uri.parse(workurl));
                                                     startActivity(intent);
                                                 }
                                                 catch (Exception e){
                                                 }
                                             }
                                         });
        appname_txt.setText(myappname);
        shortdesc_txt.setText(shortdesc);

        // Picasso is asked only for a non-empty icon URL; defaulticon shows while it loads.
        if(myimgicon != null && !myimgicon.isEmpty()){
            Picasso.with(getActivity()).load(myimgicon).placeholder(R.drawable.defaulticon).into(imageicon1);
        }
        imageicon2.setText(myamount);

        // Returning true after loading the URL in the same view keeps link navigation inside the
        // WebView instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true; // then it is not handled by default action
            }

            // Hides the page spinner once a page finishes loading. It lacks @Override but still
            // overrides WebViewClient.onPageFinished because the signature matches.
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.INVISIBLE);

            }
        });
        // myurl comes from the "url" key, which ProgressAdapter fills with the same value as
        // "weburl".
        webView.loadUrl(myurl);

    }

    public void updateWork() {

        String upddateurl="http://203.0.113.10:9090/digiapp/updateWorkStatus.php";
        progressDialog.show();

        JSONArray jArrayInput = new JSONArray();
        // The request body holds only userId and packageId.
        final JSONObject jObjectInput = new JSONObject();
        try {
            jObjectInput.accumulate("userId", userid);
            jObjectInput.accumulate("packageId", id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        jArrayInput.put(jObjectInput);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, upddateurl, jObjectInput, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("response--brk", String.valueOf(response));
                try {
                    // Both keys must be present even on success; if either is missing,
                    // JSONException skips the toasts, but the catch still hides the dialog.
                    String error = response.getString("error");
                    String error_msg = response.getString("error_msg");
                    // On success the server's own error_msg text is shown; on any other flag value
                    // a fixed retry message is shown.
                    if (error.equalsIgnoreCase("false")) {
                        progressDialog.hide();
                        Toast.makeText(getActivity(), error_msg, Toast.LENGTH_SHORT).show();

                    } else {
                        progressDialog.hide();
                        Toast.makeText(getActivity(), "Something went wrong! Please try again", Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.hide();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures only dismiss the dialog, with no message to the user.
                progressDialog.hide();

            }
        });

        if (queue == null) queue = Volley.newRequestQueue(getActivity());
        queue.add(jsonObjectRequest);

    }

    /**
     * Shows a non-cancelable alert with msg and a single OK button; the empty handler relies on
     * AlertDialog dismissing itself when the positive button is pressed.
     */
    public void updatedialog(Activity activity, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonFunctions.stopQueue(queue);
    }
}
