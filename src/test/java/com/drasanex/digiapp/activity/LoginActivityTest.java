/*
 * Checks LoginActivity against the local test server. A right password saves the id and opens
 * Dashboard, and a wrong one shows the server's message and opens nothing. Short or empty fields
 * are refused before any request, and no network gives the no-internet dialog.
 */
package com.drasanex.digiapp.activity;

import static com.drasanex.digiapp.Backend.alertMessage;
import static com.drasanex.digiapp.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.drasanex.digiapp.Backend;
import com.drasanex.digiapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Types both fields and presses login. Any server answer arrives later, so callers must wait
     * for it.
     */
    private LoginActivity login(String mobile, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.login_mobile_edttxt)).setText(mobile);
        ((EditText) activity.findViewById(R.id.login_password_edttxt)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    @Test
    public void logsInAndOpensDashboard() throws Exception {
        String userId = Backend.register("9100000001");
        LoginActivity activity = login("9100000001", Backend.PASSWORD);
        // openDashboard calls finish right after starting Dashboard, so isFinishing shows that the
        // answer was handled.
        waitFor(() -> activity.isFinishing());
        assertEquals(Dashboard.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The saved id must match the one that login.php returned to Backend.register.
        assertEquals(userId, activity.getSharedPreferences("userdetails", 0).getString("userid", ""));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Backend.register("9100000006");
        LoginActivity activity = login("9100000006", "wrong");
        waitFor(() -> alertMessage() != null);
        assertEquals("Invalid mobile number or password", alertMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyOrShortFieldsAreRefused() {
        // 5 characters is under 10 and the password is empty, so validate stops both fields and no
        // alert can appear.
        LoginActivity activity = login("91000", "");
        assertNotNull(((EditText) activity.findViewById(R.id.login_mobile_edttxt)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.login_password_edttxt)).getError());
        assertNull(alertMessage());
    }

    @Test
    public void offlineShowsNoInternetDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes isOnline false, so the click shows the dialog and sends nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        login("9100000007", Backend.PASSWORD);
        assertTrue(alertMessage().startsWith("No internet connection"));
    }
}
