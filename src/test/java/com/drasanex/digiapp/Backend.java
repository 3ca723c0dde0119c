/*
 * Tests seed data through register and post, drive the app, then block in waitFor on a condition
 * built from alertMessage, view text or post itself. Each request is a plain blocking HTTP call on
 * the test thread to the local test server on port 9090. lastSms reads that server's log file from
 * the build output directory.
 */
package com.drasanex.digiapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers: the stand-in of stubs/, reached directly, and waiting on the app's main looper. */
public final class Backend {
    public static final String PASSWORD = "secret1";

    /** Posts {key, value, ...} to the stand-in's page NAME.php and returns its answer. */
    public static JSONObject post(String page, String... keyValues) throws Exception {
        JSONObject body = new JSONObject();
        // Arguments pair up as key then value: ("login", "Mobileno", m, "Password", p) posts
        // {"Mobileno":m,"Password":p}. An odd count throws on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) body.put(keyValues[i], keyValues[i + 1]);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9090/digiapp/" + page + ".php").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes the whole reply a single token. An HTTP error status throws from
        // getInputStream before any parsing.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

    /** Registers a user with that number and returns the userId that login.php gives. */
    public static String register(String mobile) throws Exception {
        post("register", "Mobileno", mobile, "Password", PASSWORD, "Name", "User " + mobile,
                "EmailId", mobile + "@example.com", "City", "Pune");
        // The id comes from a separate login call, so registering must have worked for getString
        // to find "userId".
        return post("login", "Mobileno", mobile, "Password", PASSWORD).getString("userId");
    }

    /** The last code that the stand-in's SMS gateway printed for that number, or null. */
    public static String lastSms(String mobile) throws Exception {
        String code = null;
        // Reads the whole log on each call and keeps the last match, so a later code for the same
        // number wins.
        for (String line : Files.readAllLines(Paths.get("target/stand-in.log"))) {
            // The code is everything after the first ": ", e.g. "SMS to N: abc" gives "abc".
            if (line.startsWith("SMS to " + mobile + ": ")) code = line.substring(line.indexOf(": ") + 2);
        }
        return code;
    }

    /** The message of the alert that the app shows now, or null. */
    public static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Also null when the latest dialog is not this AlertDialog type or has already been
        // closed.
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) return null;
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Runs the main looper until the condition holds (the stand-in's answers come in on it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 s. Each round idles the main looper before checking, so
        // that callbacks queued there run first.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
        }
        throw new AssertionError("timed out");
    }
}
