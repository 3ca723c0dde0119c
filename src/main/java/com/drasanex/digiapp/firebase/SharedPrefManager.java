/*
 * Reads the messaging token kept in its own private preferences file. getToken returns null when
 * nothing has been saved under that key.
 */
package com.drasanex.digiapp.firebase;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {
    private static final String SHARED_PREF_NAME = "fcmsharedpref";
    private static final String KEY_ACCESS_TOKEN = "token";

    private final SharedPreferences preferences;

    public SharedPrefManager(Context context) {
        preferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getToken() {
        return preferences.getString(KEY_ACCESS_TOKEN, null);
    }
}
