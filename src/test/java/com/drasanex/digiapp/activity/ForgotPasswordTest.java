/*
 * Checks the forgot-password screen. A registered number gets a confirmation alert, and the
 * server's log shows an SMS carrying the password. An unknown number gets the server's refusal and
 * no SMS, and a blank one gets a field error.
 */
package com.drasanex.digiapp.activity;

import static com.drasanex.digiapp.Backend.alertMessage;
import static com.drasanex.digiapp.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.drasanex.digiapp.Backend;
import com.drasanex.digiapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /**
     * Opens a fresh screen on each call and returns the number field so that callers can read its
     * error.
     */
    private EditText ask(String mobile) {
        ForgotPassword activity = Robolectric.setupActivity(ForgotPassword.class);
        EditText number = activity.findViewById(R.id.frgot_pass);
        number.setText(mobile);
        activity.findViewById(R.id.button).performClick();
        return number;
    }

    @Test
    public void sendsThePasswordBySms() throws Exception {
        Backend.register("9100000010");
        ask("9100000010");
        waitFor(() -> alertMessage() != null);
        assertEquals("Your Password Detail Send to Your Registered Mobile No.", alertMessage());
        // The SMS must carry the same password that Backend.register set.
        assertEquals(Backend.PASSWORD, Backend.lastSms("9100000010"));
    }

    @Test
    public void unknownOrEmptyNumberIsRefused() throws Exception {
        ask("9100000011");
        waitFor(() -> alertMessage() != null);
        assertEquals("Mobile number not registered", alertMessage());
        assertNull(Backend.lastSms("9100000011"));
        // A single space is refused with an error on the field itself.
        assertNotNull(ask(" ").getError());
    }
}
