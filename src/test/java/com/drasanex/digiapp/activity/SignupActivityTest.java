/*
 * Robolectric tests that drive SignupActivity from form entry through the OTP dialog to account
 * creation, and check the result against Backend. Each test builds a submitted form with fill().
 * Tests that reach verification then get the OTP dialog from otpDialog(), enter a code and confirm
 * it. Whether an account now exists is checked with a login post to Backend.
 */
package com.drasanex.digiapp.activity;

import static com.drasanex.digiapp.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.drasanex.digiapp.Backend;
import com.drasanex.digiapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {

    /**
     * Only the mobile number and referral code vary. Name, email, city and the matching passwords
     * stay fixed, so later logins use pass12. Submit is clicked last, so the caller gets an
     * activity whose submission has already started.
     */
    private SignupActivity fill(String mobile, String referralCode) {
        SignupActivity activity = Robolectric.setupActivity(SignupActivity.class);
        ((EditText) activity.findViewById(R.id.signup_username_edttxt)).setText("Asha");
        ((EditText) activity.findViewById(R.id.signup_email_edttxt)).setText("asha@example.com");
        ((EditText) activity.findViewById(R.id.signup_city_edtxt)).setText("Pune");
        ((EditText) activity.findViewById(R.id.signup_phone_number_edtxt)).setText(mobile);
        ((EditText) activity.findViewById(R.id.signup_password_edttxt)).setText("pass12");
        ((EditText) activity.findViewById(R.id.signup_re_enter_pass_edttxt)).setText("pass12");
        // A null code leaves the referral checkbox unchecked, so no code is sent.
        if (referralCode != null) {
            activity.checkBox.setChecked(true);
            activity.refercode_edt.setText(referralCode);
        }
        activity.findViewById(R.id.signup_submit_btn).performClick();
        return activity;
    }

    private Dialog otpDialog() throws Exception {
        // The test waits for the latest dialog to actually contain the randomanswer field, rather
        // than for any dialog to exist.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.randomanswer) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void signsUpWithReferralCodeAndSentOtp() throws Exception {
        // Posting appshare with code 12345 for the registered sharer makes that code a known
        // referral before signup.
        String sharer = Backend.register("9100000002");
        Backend.post("appshare", "userId", sharer, "referalCode", "12345");
        SignupActivity activity = fill("9100000003", "12345");
        Dialog dialog = otpDialog();
        ((EditText) dialog.findViewById(R.id.randomanswer)).setText(Backend.lastSms("9100000003"));
        dialog.findViewById(R.id.confirmrandom).performClick();
        // The test waits for the next activity to start, because confirmation does not finish
        // within the click.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("Registration successful, referred by User 9100000002", ShadowToast.getTextOfLatestToast());
        // RegisterCnf is built from the intent SignupActivity started, so its login button can be
        // checked next.
        RegisterCnf confirmed = Robolectric.buildActivity(RegisterCnf.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        confirmed.findViewById(R.id.register_cnf_login_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(confirmed).getNextStartedActivity().getComponent().getClassName());
        // An error value of "false" shows the account was created with pass12.
        assertEquals("false", Backend.post("login", "Mobileno", "9100000003", "Password", "pass12").getString("error"));
    }

    @Test
    public void wrongOtpIsRefused() throws Exception {
        SignupActivity activity = fill("9100000004", null);
        Dialog dialog = otpDialog();
        EditText otp = dialog.findViewById(R.id.randomanswer);
        otp.setText("00000");
        dialog.findViewById(R.id.confirmrandom).performClick();
        assertNotNull(otp.getError());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An error value of "true" shows the refused OTP created no account.
        assertEquals("true", Backend.post("login", "Mobileno", "9100000004", "Password", "pass12").getString("error"));
    }

    @Test
    public void shortNumberIsRefused() throws Exception {
        SignupActivity activity = fill("91000", null);
        assertNotNull(((EditText) activity.findViewById(R.id.signup_phone_number_edtxt)).getError());
        // The five-digit number fails validation, so no OTP dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void referralCodeThatNoOneIssuedIsRefused() throws Exception {
        // Code 99999 was never posted through appshare, so the alert appears and no SMS reaches
        // the number.
        fill("9100000005", "99999");
        waitFor(() -> Backend.alertMessage() != null);
        assertEquals("Invalid referral code", Backend.alertMessage());
        assertNull(Backend.lastSms("9100000005"));
    }
}
