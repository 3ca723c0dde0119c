/*
 * Runs the main screen, where a navigation drawer swaps fragments into one container, starting
 * with TabFragment, while the toolbar shows a notification count, a total amount and points
 * fetched from the server. onCreate reads the stored userid from the "userdetails" preferences
 * before calling Notification. Notification and appShare both post that id through one lazily
 * created Volley queue, which onDestroy hands to CommonFunctions.stopQueue. Notification fills the
 * QuickAction popup that the bell icon opens, and appShare asks the server for a referral code
 * before opening a share chooser.
 */
package com.drasanex.digiapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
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
import com.drasanex.digiapp.firebase.SharedPrefManager;
import com.drasanex.digiapp.fragment.AboutDigi;
import com.drasanex.digiapp.fragment.FaqFragment;
import com.drasanex.digiapp.fragment.PaymentHistoryFragment;
import com.drasanex.digiapp.fragment.ProfileFragment;
import com.drasanex.digiapp.fragment.SupportFragment;
import com.drasanex.digiapp.fragment.TabFragment;
import com.drasanex.digiapp.fragment.TaskSummaryFragment;
import com.drasanex.digiapp.model.NotificatioModel;
import com.drasanex.digiapp.tooltip.ActionItem;
import com.drasanex.digiapp.tooltip.QuickAction;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends AppCompatActivity {
    DrawerLayout mDrawerLayout;
    NavigationView mNavigationView;
    private Toolbar toolbar;
    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;
    TextView count_notification_txt,totalamount_txt,points_txt;
    ImageView notification_img,shareing_img;
    QuickAction quickAction;
    ActionItem actionItem;
    int notificationNo=0;
    ArrayList<NotificatioModel> notificatioModelList;
    SharedPrefManager prefManager;
    String  userid;
    /**
     * Holds the referral code from the latest server reply; appShare overwrites it on each
     * response before building the share text.
     */
    String refercode="";
    /**
     * Stays null until the first request, and is then reused by both appShare and Notification.
     */
    RequestQueue queue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mNavigationView = (NavigationView) findViewById(R.id.shitstuff);

        totalamount_txt=(TextView)findViewById(R.id.total_amount_txt);
        // These "0" values stay on screen until Notification's reply replaces them, and for good
        // if that request fails.
        totalamount_txt.setText("0");
        points_txt=(TextView)findViewById(R.id.points_txt);
        points_txt.setText("0");
        shareing_img=(ImageView)findViewById(R.id.shareing_img);
        notificatioModelList=new ArrayList<>();

       


        // Starts empty; Notification adds one item per server notification once its reply arrives.
        quickAction=new QuickAction(Dashboard.this,2);
        count_notification_txt=(TextView)findViewById(R.id.count_notification_txt);
        notification_img=(ImageView)findViewById(R.id.notification_iv);

        // TabFragment is the first screen, and later menu choices replace it in the same
        // container.
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.containerView,new TabFragment()).commit();
        toolbar = (Toolbar) findViewById(R.id.toolbar);


        // Read before Notification below because its request body is built from userid; with
        // nothing stored, the default given here is sent.
        SharedPreferences registerUserDetails = getSharedPreferences("userdetails", 0);
        userid = registerUserDetails.getString("userid", "");
        // Notification only queues the request, so server and parse failures surface in its
        // listeners, not in this catch.
        try {
            Notification();

            notification_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    quickAction.show(v);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }



        prefManager = new SharedPrefManager(getApplicationContext());
        String refreshedToken = prefManager.getToken();
        Log.d("Firbase id login", "Refreshed token: " + refreshedToken);


        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // Each branch commits a fresh fragment instance without adding it to the back
                // stack, so Back does not step through earlier screens.
                mDrawerLayout.closeDrawers();

                if (menuItem.getItemId() == R.id.navigation_item_attachment) {
                    FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.containerView, new ProfileFragment()).commit();

                }
                if (menuItem.getItemId() == R.id.navigation_item_images1) {
                    FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.containerView, new PaymentHistoryFragment()).commit();

                }
                 if (menuItem.getItemId()==R.id.dashboardmy){
                    FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.containerView,new TabFragment()).commit();
                }
              if (menuItem.getItemId()==R.id.navigation_item_images2){
                    FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.containerView,new AboutDigi()).commit();
                }
                if (menuItem.getItemId()==R.id.navigation_item_images3){
                    FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.containerView,new FaqFragment()).commit();
                }
                if (menuItem.getItemId()==R.id.navigation_item_images8){
                    FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.containerView,new SupportFragment()).commit();
                }
                if (menuItem.getItemId()==R.id.navigation_item_images){
                    FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.containerView,new TaskSummaryFragment()).commit();
                }


                // Only Yes clears the whole "userdetails" file, which is the same file onCreate
                // read since MODE_PRIVATE is 0, then opens LoginActivity and finishes this
                // activity.
                if (menuItem.getItemId()==R.id.navigation_item_images7){

                    AlertDialog.Builder builder = new AlertDialog.Builder(Dashboard.this);
                    builder.setMessage("Are you sure you want to Logout your Application? This will remove your saved password. !!").setCancelable(false).setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences userDetails = getSharedPreferences("userdetails", MODE_PRIVATE);
                            SharedPreferences.Editor editor = userDetails.edit();
                            editor.clear();
                            // commit writes synchronously, so the cleared values are stored before
                            // LoginActivity starts.
                            editor.commit();
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(intent);
                            finish();

                        }
                    });
                    builder.setNegativeButton("No", null).show();

                }



                // Returning false tells NavigationView not to mark the tapped item as selected.
                return false;
            }
        });

        // The toggle ties the toolbar's drawer icon to mDrawerLayout; syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,R.string.app_name, R.string.app_name);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        shareing_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(CommonFunctions.isOnline(Dashboard.this)) {
                    appShare();
                }
                else
                {
                    CommonFunctions.noInternetdialog(Dashboard.this);
                }


            }
        });
    }


    /**
     * Posts userId with a locally generated candidate code, but the share text uses the code from
     * the server's reply, and the chooser opens only when the reply's error field is "false".
     */
    public void appShare(){
        String Url ="http://203.0.113.10:9090/digiapp/appshare.php";
        JSONArray jArrayInput = new JSONArray();
        JSONObject jObjectInput = new JSONObject();
        try {
            Random r = new Random( System.currentTimeMillis() );
            // Gives a five-digit number from 10000 to 29999: nextInt(2) picks a leading 1 or 2 and
            // nextInt(10000) the rest, so 1 and 345 give (1+1)*10000+345 = 20345.
            int i= ((1 + r.nextInt(2)) * 10000 + r.nextInt(10000));
            String referalcode=String.valueOf(i);
            jObjectInput.accumulate("userId", userid);
            jObjectInput.accumulate("referalCode", referalcode);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        jArrayInput.put(jObjectInput);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Url, jObjectInput, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // userId and referalCode are read before error is checked, so a reply missing
                    // either key goes to the catch and shows the toast whatever the error value.
                    Log.e("userId",response.getString("userId"));
                    Log.e("referalCode", response.getString("referalCode"));
                    refercode=response.getString("referalCode");

                    // Any error value other than "false" ends here with no message to the user.
                    if(response.getString("error").equalsIgnoreCase("false")) {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_SUBJECT, "My application name");
                        String sAux = "\n  Hi, \n \nI am very excited to tell you that i am using DIGI App & Earning money every day.you can earn money too like me & Enjoy \n \nJust Click the link below to Download the App and Register yourself now \nGive the referral Code as:"+refercode+" \n\n";
                        sAux = sAux + "https://play.google.com/store/apps/details?id=com.drasanex.digiapp&referrer=this%20is%20the%20referrer \n\n";
                        i.putExtra(Intent.EXTRA_TEXT, sAux);
                        startActivity(Intent.createChooser(i, "choose one"));

                    }

                } catch (JSONException e) {
                    Toast.makeText(Dashboard.this,"Referal code not generated!!",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure, including server errors and timeouts, is reported as no
                // connection.
                Toast.makeText(Dashboard.this, "No internet connection", Toast.LENGTH_SHORT).show();

            }
        });
        if (queue == null) queue = Volley.newRequestQueue(this);

        queue.add(jsonObjectRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mymenu, menu);

        return true;
    }
    //.......................for notification............
    public  void Notification(){
        // Posts userId and fills the header from the reply: countNotification sets the badge and,
        // when above zero, each "Notifications" string in the Notification array becomes an
        // ActionItem with id 1; TotalAmount is shown as sent, and an empty Points shows "0".
        String url ="http://203.0.113.10:9090/digiapp/getCount.php";
        JSONArray jArrayInput = new JSONArray();

        JSONObject jObjectInput = new JSONObject();
        try {

            jObjectInput.accumulate("userId", userid);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        jArrayInput.put(jObjectInput);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jObjectInput, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("response--brk", String.valueOf(response));
                // All reads share one try, so a missing or mistyped key stops every UI update
                // after it; for example, a reply without Points leaves the badge, amount and
                // points unchanged.
                try {
                    int  countNotificaton= response.getInt("countNotification");
                    String  points_gain= response.getString("Points");
                    String  toalamount= response.getString("TotalAmount");
                    JSONArray jsonArray;
                    if(countNotificaton>0) {

                        jsonArray=response.getJSONArray("Notification");
                        Log.e("jsonArray--brk", String.valueOf(jsonArray));
                        // Nothing here removes items added to quickAction earlier before adding
                        // these.
                        for(int i=0;i<jsonArray.length();i++)
                        {
                            JSONObject jsonObject=jsonArray.getJSONObject(i);

                                actionItem=new ActionItem(1,jsonObject.getString("Notifications"),"",null);
                                quickAction.addActionItem(actionItem);
                        }
                    }


                        // A zero or negative count shows "0", so -1 displays "0" while 3 displays
                        // "3".
                        if (countNotificaton > 0) {
                            count_notification_txt.setText(String.valueOf(countNotificaton));
                        } else {
                            count_notification_txt.setText("0");
                        }

                        totalamount_txt.setText(toalamount);
                        if (points_gain.length()>0){
                            points_txt.setText(points_gain);

                        } else {
                            points_txt.setText("0");
                        }

                } catch (JSONException e) {

                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            // Failures are ignored, leaving the placeholders set in onCreate.
            @Override
            public void onErrorResponse(VolleyError error) {
            }

        });
        if (queue == null) queue = Volley.newRequestQueue(this);

        queue.add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the shared queue to CommonFunctions.stopQueue when the screen is destroyed.
        CommonFunctions.stopQueue(queue);
    }
}
