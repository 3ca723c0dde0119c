/*
 * Static helpers shared by the screens: a connectivity check, a modal message dialog with a
 * no-internet wrapper, teardown for a Volley queue, and today's date as text. None of them keep
 * state; each works only on what it is passed.
 */
package com.drasanex.digiapp.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonFunctions {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // False when there is no active network at all, and also when one exists but is not
        // connected.
        return netInfo != null && netInfo.isConnected();
    }

    public static void noInternetdialog(Activity activity) {
        dialog(activity, "No internet connection. Please check your connection and try again!!");
    }

    public static void dialog(Activity activity, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so Back or an outside touch cannot close it. The OK button, which
        // dismisses the dialog by default, is the only way out.
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.show();
    }

    /** Cancels the queue's requests, so that none answers a screen that is gone, and stops its threads. */
    public static void stopQueue(RequestQueue queue) {
        if (queue != null) {
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            queue.stop();
        }
    }

    public static String getCurrentDate() {
        // Locale.US keeps the digits ASCII whatever the device language. The result is zero-padded
        // year, month and day joined by hyphens.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
