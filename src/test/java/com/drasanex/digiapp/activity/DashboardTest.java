/*
 * Drives Dashboard end to end against the local test server. Each test registers a fresh number,
 * has tasks assigned and some packages marked done, then opens Dashboard the way the app does
 * after a saved login. Assertions wait on view text, list counts, dialogs or the server itself,
 * since answers arrive on the main looper. The asserted totals fix each package's credit: package
 * 1 alone gives 5, packages 1 and 3 give 15, and all three give 18, so package 3 gives 10 and
 * package 2 gives 3.
 */
package com.drasanex.digiapp.activity;

import static com.drasanex.digiapp.Backend.alertMessage;
import static com.drasanex.digiapp.Backend.post;
import static com.drasanex.digiapp.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drasanex.digiapp.Backend;
import com.drasanex.digiapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * These are set by open and replaced on each call, so a test that opens twice works on the
     * latest user.
     */
    String userId;
    Dashboard dashboard;
    ActivityController<Dashboard> controller;

    /** Logs a new user in (LoginActivity opens Dashboard for a saved login) with the given packages' tasks done. */
    private void open(String mobile, String... donePackages) throws Exception {
        // A distinct number per call keeps each test's user and tasks apart on the shared server.
        userId = Backend.register(mobile);
        post("workAssign", "userId", userId);
        for (String id : donePackages) post("updateWorkStatus", "userId", userId, "packageId", id);
        // Storing the id first makes LoginActivity take its saved-login path and start Dashboard
        // at once. That intent is captured and reused, so Dashboard gets exactly what login would
        // send.
        RuntimeEnvironment.getApplication().getSharedPreferences("userdetails", 0).edit().putString("userid", userId).commit();
        Intent next = shadowOf(Robolectric.setupActivity(LoginActivity.class)).getNextStartedActivity();
        controller = Robolectric.buildActivity(Dashboard.class, next).setup();
        dashboard = controller.get();
    }

    private String text(int id) {
        View view = dashboard.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private void waitForText(int id, String expected) throws Exception {
        waitFor(() -> expected.equals(text(id)));
    }

    private void openDrawerItem(int id) throws Exception {
        dashboard.mNavigationView.getMenu().performIdentifierAction(id, 0);
        // A condition that is already true still idles the looper once, letting the drawer's
        // fragment switch run.
        waitFor(() -> true);
    }

    /** Runs the main looper for a second, so that a late answer of the stand-in comes in. */
    private void idle() throws Exception {
        long end = System.currentTimeMillis() + 1000;
        // end is fixed once, so this always idles for about a second.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private ListView list(int id, int count) throws Exception {
        // Waits until the list exists and holds exactly count rows; a wrong count ends in the
        // timeout error.
        waitFor(() -> dashboard.findViewById(id) != null && ((ListView) dashboard.findViewById(id)).getCount() == count);
        return dashboard.findViewById(id);
    }

    @Test
    public void showsPointsAmountAndTodaysNotifications() throws Exception {
        // With package 1 done, 2 of the 3 tasks remain; that is both the notification count and
        // the number of popup rows.
        open("9100000020", "1");
        waitForText(R.id.points_txt, "1");
        assertEquals("5", text(R.id.total_amount_txt));
        assertEquals("2", text(R.id.count_notification_txt));
        dashboard.findViewById(R.id.notification_iv).performClick();
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, items.getChildCount());
        assertEquals("New task: Step Counter", ((TextView) items.getChildAt(0)).getText().toString());

        // A second user with all three packages done: 5+3+10 gives 18, and no notifications
        // remain.
        open("9100000031", "1", "2", "3");
        waitForText(R.id.points_txt, "3");
        assertEquals("18", text(R.id.total_amount_txt));
        assertEquals("0", text(R.id.count_notification_txt));

        // An id with no user behind it: the amount must still read 0, and idle lets any late
        // answer arrive first.
        RuntimeEnvironment.getApplication().getSharedPreferences("userdetails", 0).edit().putString("userid", "0").commit();
        dashboard = Robolectric.setupActivity(Dashboard.class);
        idle();
        assertEquals("0", text(R.id.total_amount_txt));
    }

    @Test
    public void listsTodaysTasksNotYetDone() throws Exception {
        // With package 2 done, the rows are packages 1 and 3, so row 1 is the one named Word
        // Puzzle.
        open("9100000021", "2");
        View row = list(R.id.list, 2).getAdapter().getView(1, null, null);
        assertEquals("Word Puzzle", ((TextView) row.findViewById(R.id.appname)).getText().toString());
    }

    @Test
    public void listsDoneTasksInProgress() throws Exception {
        // Only package 2 is done, so it is the single in-progress row.
        open("9100000030", "2");
        View row = list(R.id.activityprg_lv, 1).getAdapter().getView(0, null, null);
        assertEquals("Step Counter", ((TextView) row.findViewById(R.id.appname)).getText().toString());
    }

    @Test
    public void taskDetailMarksItDoneAndOpensItsWorkUrl() throws Exception {
        open("9100000022");
        // Row 2 of the three undone tasks is package 3, whose work link ends in /3.
        ListView tasks = list(R.id.list, 3);
        tasks.getAdapter().getView(2, null, tasks).findViewById(R.id.install).performClick();
        waitForText(R.id.appname_txt, "Word Puzzle");
        dashboard.findViewById(R.id.textViewclick).performClick();
        Intent view = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:9090/digiapp/work/3", view.getDataString());
        // The activity is torn down before the server is asked, so the test needs package 3's
        // in-progress record to be there even after destroy.
        controller.pause().stop().destroy();
        waitFor(() -> post("inProgressWork", "userId", userId).getString("error").equals("false"));
        assertEquals("3", post("inProgressWork", "userId", userId).getJSONArray("data").getJSONObject(0).getString("Package_ID"));
        // Lets any answer that comes after destroy land before the test ends.
        idle();
    }

    @Test
    public void taskSummaryCountsTheUsersTasks() throws Exception {
        // Package 1 done out of 3: total 3, completed 1, pending 3-1=2. Yesterday reads 0 because
        // the user was created today.
        open("9100000023", "1");
        openDrawerItem(R.id.navigation_item_images);
        waitForText(R.id.today_tv_total_task, "3");
        assertEquals("1", text(R.id.today_tv_task_completed));
        assertEquals("2", text(R.id.lifetime_tv_task_pending));
        assertEquals("0", text(R.id.yestdy_tv_total_task));
    }

    @Test
    public void paymentHistorySumsDoneTasks() throws Exception {
        // 5 for package 1 plus 10 for package 3 is 15, all of it earned today, and nothing has
        // been paid yet.
        open("9100000024", "1", "3");
        openDrawerItem(R.id.navigation_item_images1);
        waitForText(R.id.balanceamount_txt, "INR 15");
        assertEquals("INR 15", text(R.id.todayamountt_txt));
        assertEquals("INR 0", text(R.id.yesterday_txt));
        assertEquals("INR 0", text(R.id.lastpayment_txt));
    }

    @Test
    public void profileShowsTheUser() throws Exception {
        // The name and email come from the values Backend.register sends.
        open("9100000025");
        openDrawerItem(R.id.navigation_item_attachment);
        waitForText(R.id.phone_txt, "9100000025");
        assertEquals("User 9100000025", text(R.id.username_txt));
        assertEquals("9100000025@example.com", text(R.id.useremail_txt));
    }

    @Test
    public void supportSendsAComplaintAndRefusesEmptyFields() throws Exception {
        open("9100000026");
        openDrawerItem(R.id.navigation_item_images8);
        EditText name = dashboard.findViewById(R.id._edttxt_support_name);
        EditText mobile = dashboard.findViewById(R.id._edttxt_support_mobile);
        // The name is left empty and the number has 5 digits, so both fields must show errors
        // before anything is sent.
        mobile.setText("91000");
        dashboard.findViewById(R.id._btn_support_ok).performClick();
        assertNotNull(name.getError());
        assertNotNull(mobile.getError());
        name.setText("Asha");
        mobile.setText("9100000026");
        ((EditText) dashboard.findViewById(R.id._edttxt_support_subject)).setText("Payment");
        ((EditText) dashboard.findViewById(R.id._edttxt_support_query)).setText("When is it paid?");
        dashboard.findViewById(R.id._btn_support_ok).performClick();
        waitFor(() -> alertMessage() != null);
        assertEquals("Complain Added successfully!", alertMessage());
        // A successful send clears the form.
        assertEquals("", name.getText().toString());

        // A second send, then a move to the dashboard item before its answer comes. idle then lets
        // that answer arrive while the form is no longer shown, and it must not throw.
        for (int id : new int[] {R.id._edttxt_support_name, R.id._edttxt_support_subject, R.id._edttxt_support_query}) {
            ((EditText) dashboard.findViewById(id)).setText("Again");
        }
        mobile.setText("9100000026");
        dashboard.findViewById(R.id._btn_support_ok).performClick();
        openDrawerItem(R.id.dashboardmy);
        idle();
    }

    @Test
    public void sharesAReferralCodeThatSignUpAccepts() throws Exception {
        open("9100000027");
        dashboard.findViewById(R.id.shareing_img).performClick();
        waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        String message = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // (?s) lets . cross line breaks, so the digits after the marker are taken wherever they
        // sit in the shared text.
        String code = message.replaceAll("(?s).*referral Code as:(\\d+).*", "$1");
        // The code is checked with the server directly, not through the sign-up screen.
        assertEquals("false", post("checkReferalCode", "referalCode", code).getString("error"));
    }

    @Test
    public void aboutAndFaqShowTheirTexts() throws Exception {
        open("9100000028");
        openDrawerItem(R.id.navigation_item_images2);
        ViewGroup container = dashboard.findViewById(R.id.containerView);
        // The fragment's root is the container's first child, and that root's first child holds
        // the text.
        assertEquals(dashboard.getString(R.string.about_text), ((TextView) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).getText().toString());
        openDrawerItem(R.id.navigation_item_images3);
        assertEquals(dashboard.getString(R.string.faq_text), ((TextView) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void logoutForgetsTheLoginAndOpensLoginActivity() throws Exception {
        open("9100000029");
        openDrawerItem(R.id.navigation_item_images7);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logout must clear every key in userdetails, not just userid.
        assertTrue(dashboard.getSharedPreferences("userdetails", 0).getAll().isEmpty());
    }
}
