/*
 * Fetches and shows the signed-in user's task counts for four periods (yesterday, today, the
 * current month and lifetime), each split into total, completed and pending. onCreateView binds
 * the twelve TextViews through initView, shows a non-cancelable loading dialog and reads the user
 * id from the "userdetails" preferences. When online it calls TaskSummary; when offline it
 * dismisses the dialog and shows CommonFunctions.noInternetdialog instead. TaskSummary posts the
 * id as JSON on a Volley queue created on first use, and the response listener copies twelve
 * strings from the nested "data" object into the views. The queue is handed to
 * CommonFunctions.stopQueue in onDestroy.
 */
package com.drasanex.digiapp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskSummaryFragment extends Fragment {

    /**
     * One TextView for each period and count; they are bound in initView and written only by the
     * response listener.
     */
    private TextView _yestdy_tv_total_task,_yestrday_tv_task_completed, _yestrday_tv_task_pending,_today_tv_total_task,_today_tv_task_completed,_today_tv_task_pending;
    private TextView _crnt_month_tv_total_task, _crnt_month_tv_task_completed, _crnt_month_tv_task_pending, _lifetime_tv_total_task, _lifetime_tv_task_completed, _lifetime_tv_task_pending;
    private String currentDate;
    /**
     * Read from preferences in onCreateView and sent as "userId".
     */
    String user_id;
    /**
     * Stays up for the whole request. It is dismissed on the offline path, at the top of the
     * response listener, or by the error listener.
     */
    ProgressDialog progressDialog;
    RequestQueue requestQueue;
    CommonFunctions comm;
    private HashMap<String, String> sessionUser;
    public static final String MyPREFERENCES = "MyLoginPrefs";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_taskdone, container, false);
        // Views are bound before the request starts, so the listener always has them to write to.
        initView(view);

        comm=new CommonFunctions();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading....");
        progressDialog.show();
        // Called after show, but the flag still applies to the dialog already on screen, so back
        // cannot close it.
        progressDialog.setCancelable(false);
        SharedPreferences preferences=getActivity().getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        user_id=preferences.getString("userid","");
        Log.e("userid--", user_id);

        currentDate = CommonFunctions.getCurrentDate();

        boolean isonline = CommonFunctions.isOnline(getActivity());

        // The offline path never sends a request, so requestQueue stays null in that case.
        if(isonline){
            TaskSummary();
        }else {
            progressDialog.dismiss();
            CommonFunctions.noInternetdialog(getActivity());
        }

        return view;
    }

    private void initView(View view) {

        _today_tv_total_task = (TextView) view.findViewById(R.id.today_tv_total_task);
        _today_tv_task_completed = (TextView) view.findViewById(R.id.today_tv_task_completed);
        _today_tv_task_pending = (TextView) view.findViewById(R.id.today_tv_task_pending);
        _yestdy_tv_total_task = (TextView) view.findViewById(R.id.yestdy_tv_total_task);
        _yestrday_tv_task_completed = (TextView) view.findViewById(R.id.yestrday_tv_task_completed);
        _yestrday_tv_task_pending = (TextView) view.findViewById(R.id.yestrday_tv_task_pending);
        _crnt_month_tv_total_task = (TextView) view.findViewById(R.id.crnt_month_tv_total_task);
        _crnt_month_tv_task_completed = (TextView) view.findViewById(R.id.crnt_month_tv_task_completed);
        _crnt_month_tv_task_pending = (TextView) view.findViewById(R.id.crnt_month_tv_task_pending);
        _lifetime_tv_total_task = (TextView) view.findViewById(R.id.lifetime_tv_total_task);
        _lifetime_tv_task_completed = (TextView) view.findViewById(R.id.lifetime_tv_task_completed);
        _lifetime_tv_task_pending = (TextView) view.findViewById(R.id.lifetime_tv_task_pending);

    }

    /**
     * Builds a one-key JSON body and queues the request. It returns before any response arrives,
     * so the views keep their layout text until the listener runs.
     */
    public void TaskSummary(){
        final String REQUEST_URL = "http://203.0.113.10:9090/digiapp/taskSummary.php";
        JSONArray jArrayInput = new JSONArray();
        JSONObject jObjectInput = new JSONObject();

        try {
            jObjectInput.accumulate("userId", user_id);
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
                        // Dismissed before parsing, so a malformed body still clears the dialog;
                        // the catch below then shows a toast.
                        progressDialog.dismiss();

                        try {
                            String error = response.getString("error");
                            // The server's "error_msg" is not read here; any flag other than
                            // "false" gives the same fixed toast.
                            if (error.equalsIgnoreCase("false")) {
                                // getJSONObject throws if "data" is missing or not an object, and
                                // each getString throws on a missing key. Because the views are
                                // set one by one, a missing "monthTaskTotal", for example, leaves
                                // the three yesterday views updated and the remaining nine
                                // unchanged.
                                JSONObject jsonObject=response.getJSONObject("data");

                                _yestrday_tv_task_pending.setText(jsonObject.getString("yesterdayTaskPending"));
                                _yestrday_tv_task_completed.setText(jsonObject.getString("yesterdayTaskCompleted"));
                                _yestdy_tv_total_task.setText(jsonObject.getString("yesterdayTaskTotal"));
                                _crnt_month_tv_total_task.setText(jsonObject.getString("monthTaskTotal"));
                                _crnt_month_tv_task_completed.setText(jsonObject.getString("monthTaskCompleted"));
                                _crnt_month_tv_task_pending.setText(jsonObject.getString("monthTaskPending"));
                                _today_tv_total_task.setText(jsonObject.getString("todayTaskTotal"));
                                _today_tv_task_completed.setText(jsonObject.getString("todayTaskCompleted"));
                                _today_tv_task_pending.setText(jsonObject.getString("todayTaskPending"));
                                _lifetime_tv_task_pending.setText(jsonObject.getString("lifeTimeTaskPending"));
                                _lifetime_tv_task_completed.setText(jsonObject.getString("lifeTimeTaskCompleted"));
                                _lifetime_tv_total_task.setText(jsonObject.getString("lifeTimeTaskTotal"));

                            }
                            else {

                                Toast.makeText(getActivity(), "Something went wrong! Please try again", Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong! Please try again", Toast.LENGTH_SHORT).show();

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors only close the dialog; the counts stay unchanged and no
                // message is shown.
                progressDialog.dismiss();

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
