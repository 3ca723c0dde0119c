/*
 * Recovers a forgotten password in two stages that share one ProgressDialog and one lazily created
 * Volley queue. The button checks for a connection and a non-empty trimmed mobile number, then
 * forgot posts that number as Mobileno. When the reply's error is "false", its Password field goes
 * to a SendPasswordData task, which sends an HTTP GET with the mobile number and password
 * URL-encoded into the query and treats an HTTP 200 status as success.
 */
package com.drasanex.digiapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends Activity {
  EditText frgot_pass;
  Button button;
  ProgressDialog dialog;
  RequestQueue queue;
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forgot_password);
    frgot_pass = (EditText)findViewById(R.id.frgot_pass);
    button = (Button)findViewById(R.id.button);
    dialog=new ProgressDialog(this);

    button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if(CommonFunctions.isOnline(ForgotPassword.this)) {
        if (frgot_pass.getText().toString().trim().length()>0) {
          forgot();
        }
          else {
          frgot_pass.setError("Please enter mobile no..");
        }

      }

        else
        {

          Toast.makeText(ForgotPassword.this,"No internet connection",Toast.LENGTH_SHORT).show();
        }
      }

    });


  }
  public void forgot(){

    // The dialog cannot be cancelled, and every outcome below (success, server error, parse
    // failure, Volley error) dismisses it before anything else is shown.
    dialog.setMessage("GettingPassword.....");
    dialog.setCancelable(false);
    dialog.show();
    String url ="http://203.0.113.10:9090/digiapp/forgetPassword.php";
    JSONArray jArrayInput = new JSONArray();

    JSONObject jObjectInput = new JSONObject();
    try {

      jObjectInput.accumulate("Mobileno", frgot_pass.getText().toString().trim());

    } catch (JSONException e) {
      e.printStackTrace();
    }
    jArrayInput.put(jObjectInput);
    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jObjectInput, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        try {
          String error = response.getString("error");
          // error_msg is read even on success, so a successful reply without it lands in the catch
          // and no task starts.
          String msg = response.getString("error_msg");

          if (error.equalsIgnoreCase("false")) {
            String password= response.getString("Password");

            dialog.dismiss();

            // The dialog is dismissed before the task starts because onPreExecute shows the same
            // dialog again with a new message.
            new SendPasswordData(password).execute("");

          }  else {
            dialog.dismiss();


            CommonFunctions.dialog(ForgotPassword.this, msg);
          }

        } catch (JSONException e) {
          dialog.dismiss();
          Toast.makeText(ForgotPassword.this, "Something went wrong! Please try again", Toast.LENGTH_SHORT).show();
          e.printStackTrace();
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // Network failures close the dialog without telling the user anything.
        dialog.dismiss();
      }

    });


    if (queue == null) queue = Volley.newRequestQueue(this);
    queue.add(jsonObjectRequest);
  }
  /**
   * doInBackground sets isSuccess, and onPostExecute reads it to choose between the confirmation
   * dialog and the connectivity toast; the returned z does not decide this.
   */
  public class SendPasswordData extends AsyncTask<String, String, String> {
    String z = "";
    Boolean isSuccess = false;
    String password ;
    /**
     * Field initialisers run at construction, so the number is read when forgot's response creates
     * the task, not when the button was pressed.
     */
    final String mobile = frgot_pass.getText().toString().trim();
    public SendPasswordData(String Password)
    {
      password=Password;

    }
    @Override protected void onPreExecute() {
      dialog.setMessage("sending message...");
      dialog.show();
    }

    @Override protected void onPostExecute(String r) {
      dialog.dismiss();
      if (isSuccess) {
        CommonFunctions.dialog(ForgotPassword.this, "Your Password Detail Send to Your Registered Mobile No." );


      } else

        Toast.makeText(ForgotPassword.this, "Please Check Internet Connectivity", Toast.LENGTH_LONG).show();
    }


    @Override protected String doInBackground(String... params) {
      try {
        if (CommonFunctions.isOnline(ForgotPassword.this)) {
          // Sends the password to the registered mobile number through the SMS gateway
          String requestUrl = "http://203.0.113.20/blank/sms/user/urlsmstemp.php?username=YOUR_SMS_USERNAME&pass=YOUR_SMS_PASSWORD&senderid=DGAPPS&dest_mobileno=" + URLEncoder.encode(mobile, "UTF-8") + "&tempid=59284&F1=" + URLEncoder.encode(password, "UTF-8") +"&F2=alex&response=Y";
          URL url = new URL(requestUrl);
          HttpURLConnection uc = (HttpURLConnection) url.openConnection();
          // getResponseMessage sends the request and blocks until the status line arrives; after
          // that only the status code is checked, never the body.
          System.out.println(uc.getResponseMessage());
          isSuccess = uc.getResponseCode() == HttpURLConnection.HTTP_OK;
          uc.disconnect();
        } else {
          z = "Check Your Internet Connectivity And Try Again!!";
          dialog.dismiss();
          isSuccess = false;
        }
      } catch (Exception ex) {
        // Any failure, including encoding or connection errors, counts as not sent.
        isSuccess = false;
        z = "Exceptions";
      }
      return z;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    CommonFunctions.stopQueue(queue);
  }
}
