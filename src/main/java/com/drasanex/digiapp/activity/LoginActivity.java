/*
 * Signs a user in by mobile number and password and hands over to Dashboard. onCreate first checks
 * the saved user id in the "userdetails" preferences and, if one is there, goes straight on
 * without building the screen. Otherwise the login button runs the online check, then validate,
 * then login. login posts the two fields as JSON through a Volley queue that is built on first
 * use, and on success writes the returned id under "userid" before openDashboard; that is the
 * value the early check in onCreate reads on the next start. onDestroy cancels and stops the
 * queue.
 */
package com.drasanex.digiapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    EditText mobileTxt, passwordTxt;
    Button loginBtn;
    TextView signupTxt, forgotTxt;
    ProgressDialog dialog;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any non-empty saved id counts as logged in. The return skips setContentView, so on this
        // path the view fields stay null and queue stays null.
        SharedPreferences userDetails = getSharedPreferences("userdetails", MODE_PRIVATE);
        if (userDetails.getString("userid", "").length() > 0) {
            openDashboard();
            return;
        }
        setContentView(R.layout.activity_login);
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        mobileTxt = (EditText) findViewById(R.id.login_mobile_edttxt);
        passwordTxt = (EditText) findViewById(R.id.login_password_edttxt);
        loginBtn = (Button) findViewById(R.id.login_btn);
        signupTxt = (TextView) findViewById(R.id.login_signup_txt);
        forgotTxt = (TextView) findViewById(R.id.login_forgot_txt);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline shows a dialog and sends nothing. Online still needs both fields to pass
                // validate before any request goes out.
                if (CommonFunctions.isOnline(LoginActivity.this)) {
                    if (validate()) {
                        login();
                    }
                } else {
                    CommonFunctions.noInternetdialog(LoginActivity.this);
                }
            }
        });
        signupTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, SignupActivity.class));
            }
        });
        forgotTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgotPassword.class));
            }
        });
    }

    /**
     * Both fields are checked every time, so both can show errors at once, and an old error is
     * cleared once a field passes. Only length is checked: "91000" (5 characters) fails, any 10 or
     * more characters pass, and a password of spaces trims to empty and fails.
     */
    public boolean validate() {
        boolean valid = true;
        if (mobileTxt.getText().toString().trim().length() < 10) {
            mobileTxt.setError("enter valid 10 digit phone no.");
            valid = false;
        } else {
            mobileTxt.setError(null);
        }
        if (passwordTxt.getText().toString().trim().length() == 0) {
            passwordTxt.setError("enter valid password");
            valid = false;
        } else {
            passwordTxt.setError(null);
        }
        return valid;
    }

    /**
     * The progress dialog was made not cancelable, so it stays up until one of the two listeners
     * below dismisses it.
     */
    public void login() {
        dialog.setMessage("Logging in...");
        dialog.show();
        String url = "http://203.0.113.10:9090/digiapp/login.php";
        JSONObject jObjectInput = new JSONObject();
        try {
            // Values are trimmed here just as validate measured them.
            jObjectInput.accumulate("Mobileno", mobileTxt.getText().toString().trim());
            jObjectInput.accumulate("Password", passwordTxt.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Volley delivers both listeners on the main thread, which is why they can touch the
        // dialog and the views directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jObjectInput, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("response--brk", String.valueOf(response));
                dialog.dismiss();
                try {
                    // Success needs the "error" field to read "false", in any letter case. A
                    // missing "error" or "userId" field throws JSONException and ends in the toast
                    // below.
                    if (response.getString("error").equalsIgnoreCase("false")) {
                        SharedPreferences.Editor editor = getSharedPreferences("userdetails", MODE_PRIVATE).edit();
                        editor.putString("userid", response.getString("userId"));
                        // commit writes synchronously, so the id is stored before Dashboard
                        // starts.
                        editor.commit();
                        openDashboard();
                    } else {
                        CommonFunctions.dialog(LoginActivity.this, response.getString("error_msg"));
                    }
                } catch (JSONException e) {
                    Toast.makeText(LoginActivity.this, "Something went wrong! Please try again", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // Every Volley failure gets this same message, server errors and timeouts
                // included.
                Toast.makeText(LoginActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        });
        // One queue is kept for all later attempts; onDestroy stops it.
        if (queue == null) queue = Volley.newRequestQueue(this);
        queue.add(jsonObjectRequest);
    }

    /**
     * finish removes this screen, so Back from Dashboard does not return to the login form.
     */
    private void openDashboard() {
        startActivity(new Intent(this, Dashboard.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // queue is still null when no login was attempted; stopQueue accepts that.
        CommonFunctions.stopQueue(queue);
    }
}
