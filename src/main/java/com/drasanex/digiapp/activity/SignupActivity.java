/*
 * Collects sign-up details, checks them on the device, optionally verifies a referral code with
 * the server, sends a one-time password by SMS and, once the user types that code back, posts the
 * registration. Control runs from the submit button through validate and the password match, then
 * to either CheckRefercode or straight to SendOtpData. A successful referral check also starts
 * SendOtpData, its success opens ShowConfirmDilaog, and a matching code there calls SignUp. One
 * ProgressDialog and one lazily created Volley queue are shared by every step, and the code passes
 * between steps through the "userotp" preferences file. A successful registration opens
 * RegisterCnf and closes this screen.
 */
package com.drasanex.digiapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drasanex.digiapp.R;
import com.drasanex.digiapp.common.CommonFunctions;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity {
    private Toolbar mToolBar;
    private EditText nameTxt;
    private EditText emailTxt;
    private EditText cityTxt;
    private EditText phoneTxt;
    private EditText passwordTxt;
    private EditText retypePasswordTxt;
    private Drawable errorIndicator;
    private TextView title;
    private TextView submit;
    public static Activity activity;
    /**
     * Holds the label last picked in the gender spinner; SignUp sends whatever value it has when
     * the request is built.
     */
    String gender;
    /**
     * The single progress dialog reused for every network step, so each step only changes its
     * message before showing it again.
     */
    ProgressDialog dialog;
    /**
     * Created on first use by SignUp or CheckRefercode and then reused by both, so the two
     * requests share one queue that onDestroy hands to CommonFunctions.stopQueue.
     */
    RequestQueue queue;
    private Button _Signup_btn_submit;
    /**
     * Holds the label last picked in the state spinner, read by SignUp for the "State" field.
     */
    String state;
    EditText _signup_edit_email;
    EditText  _signup_edit_phone_number;
    EditText _signup_edit_re_enterpassword;
    EditText _signup_edit_password;
    EditText  _signup_edit_username;
    EditText _signup_edit_city;
    private Spinner _signup_spinner;
    EditText _signup_edit_gender;
    Spinner  state_spinner;
    Spinner gender_spinner;
    EditText refercode_edt;
    LinearLayout refer_ll;
    CheckBox checkBox;
    private EditText acc;
    private EditText bank;
    private EditText branch_abbress;
    private EditText ifsccode;
    private int numOpt;
    private EditText payee;
    /**
     * Builds the shared progress dialog as non-cancelable, so the user cannot close it with the
     * back key while a request runs. Initialize has to run after setContentView because it looks
     * up views in that layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        Initialize();
    }

    /**
     * Binds every view, fills both spinners from array resources and wires the listeners that
     * drive the whole flow; it registers listeners only and starts no work itself.
     */
    public void Initialize(){
        checkBox=findViewById(R.id.checkbox_refer);
        refer_ll=findViewById(R.id.refercode_ll);
        refercode_edt=findViewById(R.id.signup_refercode_edttxt);
        state_spinner = (Spinner) findViewById(R.id.signup_spinner);
        gender_spinner =(Spinner) findViewById(R.id.signup_gender_spinner);

        ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(this, R.array.state_array, R.layout.spinner_textview);
        state_spinner.setAdapter(spinnerArrayAdapter);

        ArrayAdapter<CharSequence> spinnerArrayAdapter2 = ArrayAdapter.createFromResource(this, R.array.gender_array, R.layout.spinner_textview);
        gender_spinner.setAdapter(spinnerArrayAdapter2);
        nameTxt = (EditText) findViewById(R.id.signup_username_edttxt);
        emailTxt = (EditText) findViewById(R.id.signup_email_edttxt);
        cityTxt = (EditText) findViewById(R.id.signup_city_edtxt);
        phoneTxt = (EditText) findViewById(R.id.signup_phone_number_edtxt);
        passwordTxt = (EditText) findViewById(R.id.signup_password_edttxt);
        retypePasswordTxt = (EditText) findViewById(R.id.signup_re_enter_pass_edttxt);

        _Signup_btn_submit =(Button) findViewById(R.id.signup_submit_btn);
        _Signup_btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connectivity check comes first, so when the device is offline no validation
                // errors appear and only the no-internet dialog is shown.
                if (CommonFunctions.isOnline(SignupActivity.this))
                {
                    if(validate()){
                        // Both passwords are compared after trimming, so "abc " and "abc" count as
                        // equal; on a mismatch both fields are flagged and nothing is sent.
                        if(retypePasswordTxt.getText().toString().trim().equals(passwordTxt.getText().toString().trim()))
                        {
                              // With the referral box ticked, the code must be non-empty and must
                              // pass the server check before an OTP is sent; without it the OTP
                              // goes out at once.
                              if (checkBox.isChecked()){
                                  if (refercode_edt.getText().toString().length()>0){
                                      CheckRefercode();
                                      refercode_edt.setError(null);
                                  }else {
                                      refercode_edt.setError("Enter referal code");
                                  }
                              }else {
                                  new SendOtpData().execute("");
                              }
                        }else {
                            retypePasswordTxt.setError("password must be same");
                            passwordTxt.setError("password must be same");
                            dialog.dismiss();
                        }
                    }else {
                        Toast.makeText(getApplicationContext(), "Please Check Your Input Data", Toast.LENGTH_LONG).show();
                    }


                }else
                {
                    CommonFunctions.noInternetdialog(SignupActivity.this);
                }

            }
        });
        // Only a selection event updates state, so the field keeps the label of the latest pick
        // until the spinner reports another one.
        state_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                state = String.valueOf(state_spinner.getItemAtPosition(position));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        gender_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                gender = (String) gender_spinner.getItemAtPosition(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // Shows the referral input row only while the box is ticked; unticking hides it but keeps
        // its space in the layout.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isChecked()){
                    refer_ll.setVisibility(View.VISIBLE);
                }else {
                    refer_ll.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
    /**
     * Posts the full registration as one JSON object and runs only after the OTP was confirmed in
     * ShowConfirmDilaog. The fixed Status, Role and Country values are always included, and
     * referalCode is added only while the checkbox is ticked.
     */
    public void SignUp(){
         dialog.setMessage("Registering...");
         dialog.show();
        String url="http://203.0.113.10:9090/digiapp/register.php";
        JSONArray jArrayInput = new JSONArray();
        JSONObject jObjectInput = new JSONObject();
        try {
            // Because each key is added once to a fresh object, accumulate stores a plain value
            // here rather than building an array.
            jObjectInput.accumulate("City",cityTxt.getText().toString().trim());
            jObjectInput.accumulate("Mobileno",phoneTxt.getText().toString().trim());
            jObjectInput.accumulate("Password",passwordTxt.getText().toString().trim());
            // The name is the one field sent without trimming, so surrounding spaces reach the
            // server as typed.
            jObjectInput.accumulate("Name",nameTxt.getText().toString());
            jObjectInput.accumulate("EmailId",emailTxt.getText().toString().trim());
            jObjectInput.accumulate("Gender",gender);
            jObjectInput.accumulate("State",state);
            jObjectInput.accumulate("Status","ACTIVE");
            jObjectInput.accumulate("Role","MOBILE USER");
            jObjectInput.accumulate("Country","INDIA");
            if (checkBox.isChecked()) {
                jObjectInput.accumulate("referalCode",refercode_edt.getText().toString().trim());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        jArrayInput.put(jObjectInput);
        JsonObjectRequest jsonObjectRequest= new JsonObjectRequest(Request.Method.POST,                   url, jObjectInput, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("response--brk", String.valueOf(response));
                try {
                    // The reply must carry both "error" and "error_msg"; if either key is missing
                    // getString throws and the catch shows the generic failure toast.
                    String  error=response.getString("error");
                    String msg=response.getString("error_msg");
                    Log.e("error--brk", String.valueOf(error));
                     // Only an "error" value of "false", in any letter case, counts as success;
                     // any other value shows error_msg in a dialog and keeps the user on this
                     // screen.
                     if(error.equalsIgnoreCase("false")){
                         dialog.dismiss();
                         Intent mainIntent = new Intent(SignupActivity.this, RegisterCnf.class);
                         SignupActivity.this.startActivity(mainIntent);
                         // Finishing here stops the user from going back into a form that has
                         // already been submitted.
                         SignupActivity.this.finish();
                         Toast.makeText(SignupActivity.this,msg,Toast.LENGTH_SHORT).show();
                     }else {
                         dialog.dismiss();
                         CommonFunctions.dialog(SignupActivity.this,msg);
                     }

                }
                catch (JSONException e) {
                    dialog.dismiss();
                    Toast.makeText(SignupActivity.this,"Something went wrong! Please try again",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The progress dialog is closed before the error type is worked out, so it never
                // stays on screen after a failed request.
                dialog.dismiss();
                String message = null;
                // Each Volley error type gets its own message, tested in order from top to bottom;
                // a type not listed leaves message null.
                if (volleyError instanceof NetworkError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (volleyError instanceof ServerError) {
                    message = "The server could not be found. Please try again after some time!!";
                } else if (volleyError instanceof AuthFailureError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (volleyError instanceof ParseError) {
                    message = "Parsing error! Please try again after some time!!";
                } else if (volleyError instanceof NoConnectionError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (volleyError instanceof TimeoutError) {
                    message = "Connection TimeOut! Please check your internet connection.";
                }
                Toast.makeText(SignupActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });

        // The queue is built on first use and then kept, so later requests from this screen go
        // through the same queue.
        if (queue == null) queue = Volley.newRequestQueue(this);
        queue.add(jsonObjectRequest);

    }
    /**
     * Inner task that makes an OTP, stores it and asks the SMS service to deliver it.
     * doInBackground does the work off the UI thread, and onPostExecute, back on the UI thread,
     * either opens the confirmation dialog or reports failure.
     */
    public class SendOtpData extends AsyncTask<String,String,String>
    {
        String z = "";
        /**
         * Set to true only when the SMS request answers with HTTP 200; any exception or offline
         * state leaves it false.
         */
        Boolean isSuccess = false;
        /**
         * Read when the task object is created on the UI thread, so it holds the phone number as
         * it stood when the task was started.
         */
        String mobile  =phoneTxt.getText().toString();
        @Override
        protected void onPreExecute(){
            dialog.setMessage("Please Wait Loading...");
            dialog.show();

        }
        @Override
        protected void onPostExecute(String r)
        {
            dialog.dismiss();

            // A successful send leads straight into the OTP dialog, which reads back the code
            // saved in doInBackground.
            if(isSuccess)
            {
                Toast.makeText(SignupActivity.this , "Your OTP Detail Send to Your Registered Mobile No." , Toast.LENGTH_LONG).show();
                ShowConfirmDilaog();
            }
            else
            {
                Toast.makeText(SignupActivity.this , "Please Check Internet Connectivity" , Toast.LENGTH_LONG).show();

            }
        }

        @Override
        protected String doInBackground(String... params)
        {

            try{

                if(CommonFunctions.isOnline(SignupActivity.this)){
                    // OTP between 10000 and 29999, kept in preferences and sent by SMS
                    SecureRandom r = new SecureRandom();
                    // For example, nextInt(2) returning 1 and nextInt(10000) returning 4321 gives
                    // (1+1)*10000 + 4321 = 24321.
                    int i = ((1+r.nextInt(2))*10000 + r.nextInt(10000));
                    final String OTP = String.valueOf(i);

                    final SharedPreferences muserotp = getSharedPreferences("userotp", 0);
                    SharedPreferences.Editor editmuserotp = muserotp.edit();
                    // Clearing the file first leaves only the newest code, so an earlier OTP stops
                    // matching once a new one is sent.
                    editmuserotp.clear();
                    editmuserotp.putString("sotp", OTP);
                    // commit writes synchronously, so the code is stored before the SMS request
                    // goes out and before ShowConfirmDilaog can read it.
                    editmuserotp.commit();
                    // The phone number and OTP are URL-encoded before being placed in the query
                    // string; every other parameter is fixed text.
                    String requestUrl  = "http://203.0.113.20/blank/sms/user/urlsmstemp.php?username=SMS_USERNAME&pass=SMS_PASSWORD&senderid=SENDER_ID&dest_mobileno="
                            + URLEncoder.encode(mobile, "UTF-8")
                            + "&tempid=TEMPLATE_ID&F1="
                            + URLEncoder.encode(OTP, "UTF-8")
                          + "&F2=guest&response=Y";
                    URL url = new URL(requestUrl);
                    HttpURLConnection uc = (HttpURLConnection)url.openConnection();
                    // Reading the response message makes HttpURLConnection perform the GET
                    // request; the status code checked next comes from that same response.
                    System.out.println(uc.getResponseMessage());

                    isSuccess = uc.getResponseCode() == HttpURLConnection.HTTP_OK;
                    uc.disconnect();

                }else {
                    z = "Check Your Internet Connectivity And Try Again!!";
                    dialog.dismiss();
                    isSuccess = false;
                }
            }catch (Exception e){
                isSuccess = false;
                z = "Exceptions";
            }
            return z;
        }
    }

    /**
     * Checks every field without stopping at the first failure, so all invalid fields show their
     * error at once and fields that became valid have their old errors cleared. Returns false if
     * any check failed.
     */
    public boolean validate() {
        boolean valid = true;

        if (nameTxt.getText().toString().trim().length() == 0) {
            nameTxt.setError("enter your name");
            valid = false;
        } else {
            nameTxt.setError(null);
        }

        if (emailTxt.getText().toString().trim().length() == 0) {
            valid = false;
            emailTxt.setError("enter your email");
        } else {
            emailTxt.setError(null);
        }

        if (cityTxt.getText().toString().trim().length() == 0) {
            cityTxt.setError("enter your city");
            valid = false;
        } else {
            cityTxt.setError(null);
        }

        // Only length is checked, after trimming: "987654321" has 9 characters and fails, while
        // any 10 or more characters pass.
        if (phoneTxt.getText().toString().trim().length() < 10) {
            phoneTxt.setError("enter valid 10 digit phone no.");
            valid = false;
        } else {
            phoneTxt.setError(null);
        }
        if (retypePasswordTxt.getText().toString().trim().length() == 0) {
            retypePasswordTxt.setError("enter valid password");
            valid = false;
        } else {
            retypePasswordTxt.setError(null);
        }
        if (passwordTxt.getText().toString().trim().length() == 0) {
            passwordTxt.setError("enter valid password");
            valid = false;
        } else {
            passwordTxt.setError(null);
        }
        Log.d("validcheck", String.valueOf(valid));

        return valid;
    }

    /**
     * Shows a non-cancelable dialog asking for the SMS code, so only its own buttons close it. The
     * expected code is read once when the dialog opens, from the same preferences file and key
     * that SendOtpData wrote, with "" as the default.
     */
    public void ShowConfirmDilaog(){
        final SharedPreferences sharedPref = getSharedPreferences("userotp", Context.MODE_PRIVATE);
        final String otp = sharedPref.getString("sotp", "");
        final Dialog dialogcnf  = new Dialog(SignupActivity.this);
        dialogcnf.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogcnf.setCancelable(false);
        dialogcnf.setContentView(R.layout.confirmdialog);
        TextView message_title=(TextView)dialogcnf.findViewById(R.id.dialogtitle);
        message_title.setText("Please Confirm digiapp otp for registration ");

        final EditText editText1 = (EditText) dialogcnf.findViewById(R.id.randomanswer);

        Button dialogBtn_cancel = (Button) dialogcnf.findViewById(R.id.cancel);
        dialogBtn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling only closes the dialog; the stored OTP stays, and pressing submit
                // again sends a new one.
                dialogcnf.dismiss();
            }
        });
        Button dialogBtn_okay = (Button) dialogcnf.findViewById(R.id.confirmrandom);
        dialogBtn_okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed code is trimmed before it is compared as a string, so " 24321" matches
                // a stored "24321".
                String  edt_otp=editText1.getText().toString().trim();
                if (otp.equals(edt_otp)) {
                    // Registration starts only after an exact match; a wrong code keeps the dialog
                    // open and marks the input field.
                    SignUp();
                    dialogcnf.dismiss();
                } else {

                    editText1.setError("Enter valid otp");
                }

            }
        });

        dialogcnf.show();
    }

    /**
     * Asks the server whether the typed referral code is accepted, using the same error/error_msg
     * reply format as SignUp. Only an "error" value of "false" leads on to sending the OTP; every
     * other result shows a message and stops the flow.
     */
    public void CheckRefercode(){
        dialog.setMessage("Checking Referal code");
        dialog.show();
        String url="http://203.0.113.10:9090/digiapp/checkReferalCode.php";
        JSONArray jArrayInput = new JSONArray();
        JSONObject jObjectInput = new JSONObject();
        try {
            jObjectInput.accumulate("referalCode",refercode_edt.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jArrayInput.put(jObjectInput);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jObjectInput, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    String error = response.getString("error");
                    String error_msg=response.getString("error_msg");

                    Log.e("error--CheckRefercode--", error);

                    if (error.equalsIgnoreCase("false")) {
                        // hide is used here instead of dismiss, so the same dialog object can be
                        // shown again by SendOtpData in onPreExecute.
                        dialog.hide();
                        new SendOtpData().execute();
                    }
                    else {
                        CommonFunctions.dialog(SignupActivity.this,error_msg);
                        dialog.hide();
                    }

                } catch (JSONException e) {

                    // A reply without the expected keys is reported the same way as a rejected
                    // code.
                    Toast.makeText(SignupActivity.this,"Referal Code Not matched. Please try again!!",Toast.LENGTH_SHORT).show();
                    dialog.hide();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Every network or server failure here is reported as a code mismatch, with no
                // check of the error type as in SignUp.
                Toast.makeText(SignupActivity.this,"Referal Code Not matched. Please try again!!",Toast.LENGTH_SHORT).show();
                dialog.hide();
            }
        });


        if (queue == null) queue = Volley.newRequestQueue(this);
        queue.add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared queue is handed over on destroy so requests from this screen can be stopped;
        // it may still be null if no request was ever made.
        CommonFunctions.stopQueue(queue);
    }
}
