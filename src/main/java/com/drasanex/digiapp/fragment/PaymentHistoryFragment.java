/*
 * Fetches the user's earnings summary and shows each figure as an "INR " amount. onCreateView
 * binds the text views, reads the user id from the "userdetails" preferences and calls
 * PaymentHistory, which posts the id as JSON through a lazily created Volley queue. On a success
 * flag the response's totals are copied into String fields and then into the views. On an error
 * flag, a parse failure or a network error, only the progress bar is hidden, and the views keep
 * their layout text. The queue is passed to CommonFunctions.stopQueue when the fragment is
 * destroyed.
 */
package com.drasanex.digiapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHistoryFragment extends Fragment {
    TextView balanceAmount_txt, last7daysTotal_txt, todayTotalAmount_txt,
            yesterdayTotal_txt, lastDate_txt, lastPayments_txt, curMonthTotal_txt, lifeTime_txt;
    private NestedScrollView nestedScrollView;
    ProgressBar progressBar;
    RequestQueue queue;
    /**
     * Filled from the latest response. If a later response throws partway through, some fields
     * hold new values and the rest keep earlier ones.
     */
    String userid, error, error_msg, balanceAmount, last7daysTotal, todayTotalAmount, yesterdayTotal, lastDate, lastPayments, curMonthTotal, lifeTime;

    public PaymentHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.activity_payment, container, false);
        // Empty string when no id is saved; the request is still sent with it.
        userid = getActivity().getSharedPreferences("userdetails", Context.MODE_PRIVATE).getString("userid", "");

        balanceAmount_txt = (TextView) rootView.findViewById(R.id.balanceamount_txt);
        last7daysTotal_txt = (TextView) rootView.findViewById(R.id.lastseven_txt);
        todayTotalAmount_txt = (TextView) rootView.findViewById(R.id.todayamountt_txt);
        yesterdayTotal_txt = (TextView) rootView.findViewById(R.id.yesterday_txt);
        curMonthTotal_txt = (TextView) rootView.findViewById(R.id.thismonth_txt);
        lifeTime_txt = (TextView) rootView.findViewById(R.id.lifetime_txt);
        lastPayments_txt = (TextView) rootView.findViewById(R.id.lastpayment_txt);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbbr);

        PaymentHistory();
        return rootView;
    }

    public void PaymentHistory() {
        String url = "http://203.0.113.10:9090/digiapp/paymentHistory.php";
        // Stays visible until a callback hides it; every path below hides it.
        progressBar.setVisibility(View.VISIBLE);
        JSONArray jArrayInput = new JSONArray();
        final JSONObject jObjectInput = new JSONObject();
        try {
            jObjectInput.accumulate("userId", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jArrayInput.put(jObjectInput);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jObjectInput, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("response-Pay-brk", String.valueOf(response));
                try {
                    // error_msg is read before the flag is checked, so a response missing that key
                    // fails even when error is "false".
                    error = response.getString("error");
                    error_msg = response.getString("error_msg");

                    // Success means "error" equals "false" ignoring case, so "False" also passes.
                    if (error.equalsIgnoreCase("false")) {

                        // All values are read before any view changes, so a missing key throws
                        // before the first setText and the screen keeps its previous text.
                        balanceAmount = response.getString("balanceAmount");
                        last7daysTotal = response.getString("last7daysTotal");
                        todayTotalAmount = response.getString("todayTotalAmount");
                        yesterdayTotal = response.getString("yesterdayTotal");
                        lastPayments = response.getString("lastPayments");
                        lastDate = response.getString("lastDate");
                        curMonthTotal = response.getString("curMonthTotal");
                        lifeTime = response.getString("lifeTime");
                        // Amounts are shown exactly as the server sent them with only a prefix
                        // added, so a balance of 250.50 appears as INR 250.50.
                        balanceAmount_txt.setText("INR " + balanceAmount);
                        last7daysTotal_txt.setText("INR " + last7daysTotal);
                        todayTotalAmount_txt.setText("INR " + todayTotalAmount);
                        yesterdayTotal_txt.setText("INR " + yesterdayTotal);
                        curMonthTotal_txt.setText("INR " + curMonthTotal);
                        lifeTime_txt.setText("INR " + lifeTime);
                        lastPayments_txt.setText("INR " + lastPayments);
                        progressBar.setVisibility(View.INVISIBLE);


                    } else {
                        // Any other flag value only hides the progress bar and leaves every amount
                        // view untouched.
                        progressBar.setVisibility(View.INVISIBLE);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.INVISIBLE);

            }
        });
        // One queue per fragment instance, built on the first request and reused afterwards.
        if (queue == null) queue = Volley.newRequestQueue(getActivity());
        queue.add(jsonObjectRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonFunctions.stopQueue(queue);
    }
}
