/*
 * Exercises the support screen as Home opens it, signed in on a StubServer. The tests cover
 * sending a new request, form validation, cancelling, an ended session, history paging, calling an
 * employee and listing the team. start taps a real HomeActivity card and builds SupportActivity
 * from the Intent Home actually fired, so the extras under test are Home's own. The helpers share
 * one rhythm: pause before each tap so the screen accepts it, idle until the server's answer has
 * been applied, and lay out RecyclerViews so their rows exist. Some tests get a one-off reply from
 * an HttpServer returned by TestServer.answering and always stop it in finally.
 */
package com.alrebex.hiopennet.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.TestServer;
import com.alrebex.hiopennet.activity.HomeActivity;
import com.alrebex.hiopennet.activity.LoginActivity;
import com.alrebex.hiopennet.activity.ReportActivityNew;
import com.alrebex.hiopennet.activity.SupportActivity;
import com.alrebex.hiopennet.model.output.CustomerInfo;
import com.alrebex.hiopennet.report2.ServiceReportFragment;
import com.alrebex.hiopennet.util.Constants.BundleParam;
import com.alrebex.hiopennet.util.Constants.BundleKeys;
import com.alrebex.hiopennet.util.Constants.FragmentName;
import com.alrebex.hiopennet.util.UiUtils;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** The support screen as Home opens it (actions 6 and 45) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

    private StubServer server;
    /**
     * Kept so tests can rebuild Home with the same login, and so
     * anEndedSessionTakesHomeBackToLogin can outlive a server reset.
     */
    private String session;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        session = server.login("0912345678");
        TestServer.storeSession(session);
        // sign-in keeps the phone, which the form offers as the contact number
        UiUtils.saveEncryptedPreference(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getString(R.string.key_phone), "0912345678");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Home's request card of the contract in this tab (0: 1001, 1: 1002): the card opens support
     * (action 6, openChat false), its send button the form (action 45, openChat true).
     */
    private ActivityController<SupportActivity> start(int tab, boolean openChat) throws Exception {
        HomeActivity home = TestServer.home(session);
        View card = TestServer.card(home, tab, 2);
        (openChat ? card.findViewById(R.id.layoutMaintenanceAction) : card).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The default passed is the opposite of openChat, so a missing extra fails the assert in
        // both cases instead of matching by chance.
        assertEquals(openChat, intent.getBooleanExtra(BundleKeys.OPEN_CHAT, !openChat));
        // setup drives the activity through create, start and resume, so its first server calls
        // are already under way when this returns.
        return Robolectric.buildActivity(SupportActivity.class, intent).setup();
    }

    /** Lets the screen's 500 ms click lock run out. */
    private static void pause() {
        // 600 ms of looper time clears the 500 ms lock with 100 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The text of the app's own toast (a custom view). */
    private static String toastText() {
        // The toast carries a custom view, so its text is read from the txtToastText view inside
        // it.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToastText)).getText().toString();
    }

    private static void layout(View view) {
        // An exact 1080 by 1920 measure and layout gives the RecyclerView a size, so it creates
        // child views that getChildAt can return.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Opens the send form of contract 1002 (no open request) and waits until the day and slot are filled in. */
    private ServiceReportFragment openForm(SupportActivity activity) throws Exception {
        // With action 45 the form fragment is already added under the sendReport tag, and the cast
        // assumes it is a ServiceReportFragment.
        ServiceReportFragment form = (ServiceReportFragment) activity.getSupportFragmentManager().findFragmentByTag(FragmentName.sendReport);
        TextView hour = form.requireView().findViewById(R.id.txtHourSupport);
        // A non-empty slot text shows that the day and slot answers from the server have been
        // applied, so later taps act on a filled form.
        TestServer.idleUntil(() -> hour.getText().length() > 0);
        return form;
    }

    /** Picks a report type the way the user does: the type field, then the row in the list dialog. */
    private void pickType(SupportActivity activity, ServiceReportFragment form, String name) throws Exception {
        // The type row opens the same list dialog as the other fields, so pick does the work and
        // this checks that the chosen name was written back.
        pick(activity, form, R.id.btnViewStatusContent, name);
        assertEquals(name, ((TextView) form.requireView().findViewById(R.id.txtStatusContent)).getText().toString());
    }

    /** Taps a field of the form, then the row with this text in the list dialog it opens. */
    private void pick(SupportActivity activity, ServiceReportFragment form, int field, String name) throws Exception {
        // Both the field tap and the row tap are clicks on the screen, so each one is preceded by
        // pause.
        pause();
        form.requireView().findViewById(field).performClick();
        // The dialog is added asynchronously after the click, so the test waits for its tag before
        // reading it.
        TestServer.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(FragmentName.listDialog) != null);
        DialogFragment list = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(FragmentName.listDialog);
        RecyclerView rows = list.requireView().findViewById(R.id.recyclerViewList);
        TestServer.idleUntil(() -> rows.getAdapter() != null);
        layout(rows);
        // Only rows that exist after layout are searched. If no row matches, nothing is clicked,
        // and the caller's next assert fails instead.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = rows.getChildAt(i).findViewById(R.id.txtText);
            if (row.getText().toString().equals(name)) {
                pause();
                row.performClick();
                break;
            }
        }
        // Runs whatever the row click posted, such as closing the dialog or starting a slot
        // lookup, before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sentRequestIsConfirmedAndBecomesTheCurrentOne() throws Exception {
        // Tab 1 is contract 1002, which has no open request, and openChat true goes straight to
        // the send form.
        SupportActivity activity = start(1, true).get();
        ServiceReportFragment form = openForm(activity);
        // The contract number shown comes from the server's data for contract 1002.
        assertEquals("PNH-100456", ((TextView) form.requireView().findViewById(R.id.txtContractNumberContent)).getText().toString());
        assertEquals("0912345678", ((EditText) form.requireView().findViewById(R.id.edtPhoneNumber)).getText().toString());
        pickType(activity, form, "Slow internet");

        form.requireView().findViewById(R.id.btnSendReport).performClick();
        TestServer.idleUntil(activity::isFinishing);
        // The request number is assigned by the server, so only the message's opening words are
        // checked.
        assertTrue(toastText().startsWith("Your request #"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries action 20 in its extras, which is what Home receives back.
        assertEquals(20, shadowOf(activity).getResultIntent().getIntExtra("action", 0));

        // Reopening the same card without openChat shows the current request, and its name must be
        // the type just sent.
        SupportActivity again = start(1, false).get();
        TextView name = again.findViewById(R.id.txtLogReportName);
        TestServer.idleUntil(() -> name.isShown());
        assertEquals("Slow internet", name.getText().toString());
    }

    @Test
    public void otherProblemWithoutDescriptionIsRefused() throws Exception {
        SupportActivity activity = start(1, true).get();
        ServiceReportFragment form = openForm(activity);
        // This type requires a written description, and none is entered here.
        pickType(activity, form, "Other (please describe)");

        form.requireView().findViewById(R.id.btnSendReport).performClick();
        // One idle is enough before checking the toast, because the refusal needs no server answer
        // to appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please describe the problem.", toastText());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aPickedDayMustComeAfterToday() throws Exception {
        SupportActivity activity = start(1, true).get();
        ServiceReportFragment form = openForm(activity);
        TextView day = form.requireView().findViewById(R.id.txtDaySupport);
        // date is changed in place. The first loop adds 0 days, so today is picked. The second
        // adds 3, so day D is followed by day D+3, and date ends three days on.
        Calendar date = Calendar.getInstance();
        for (int days : new int[] {0, 3}) {
            date.add(Calendar.DAY_OF_MONTH, days);
            // Choosing the ServiceReport_Option row in the day list opens the date picker, which
            // is then looked up by its "datePicker" tag.
            pick(activity, form, R.id.txtDaySupport, activity.getString(R.string.ServiceReport_Option));
            TestServer.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("datePicker") != null);
            CalendarDatePickerDialogFragment picker = (CalendarDatePickerDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker");
            // onDayOfMonthSelected sets the picker's date, and done_button confirms it as a user
            // would.
            picker.onDayOfMonthSelected(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            picker.requireView().findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // today was refused with a message, the day three days on is taken
        assertEquals(activity.getString(R.string.ServiceReport_validate_time), toastText());
        // The expected text is day/month/year with no zero padding. Calendar.MONTH counts from 0,
        // hence the +1, so day 7 of month index 0 reads "7/1/" followed by the year.
        assertEquals(date.get(Calendar.DAY_OF_MONTH) + "/" + (date.get(Calendar.MONTH) + 1) + "/" + date.get(Calendar.YEAR), day.getText().toString());
    }

    @Test
    public void anEndedSessionTakesHomeBackToLogin() throws Exception {
        HomeActivity home = TestServer.home(session);
        TestServer.card(home, 0, 2).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The reset happens after Home built the Intent but before the support screen exists, so
        // the screen's first request carries a session the server no longer knows.
        server.reset(); // the server no longer knows the session
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class, intent).setup().get();
        TestServer.idleUntil(activity::isFinishing);
        // An unknown session ends the screen with action 23 in the result.
        assertEquals(23, shadowOf(activity).getResultIntent().getIntExtra("action", 0));

        // Passing the support screen's result back to Home must make Home start LoginActivity.
        shadowOf(home).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void currentRequestIsCancelled() throws Exception {
        // Tab 0 is contract 1001, which has a current request, so the request details are shown.
        SupportActivity activity = start(0, false).get();
        TextView name = activity.findViewById(R.id.txtLogReportName);
        TestServer.idleUntil(() -> name.isShown());
        assertEquals("Wi-Fi problem", name.getText().toString());

        confirmCancel(activity);
        TestServer.idleUntil(activity::isFinishing);
        // A successful cancel returns the same action 20 as a successful send.
        assertEquals(20, shadowOf(activity).getResultIntent().getIntExtra("action", 0));

        SupportActivity again = start(0, false).get();
        View none = again.findViewById(R.id.layoutNoHaveReport);
        // After the cancel, contract 1001 has no current request, so the empty-state layout shows.
        TestServer.idleUntil(() -> none.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aCancelTheServerFailsToAnswerSaysSo() throws Exception {
        SupportActivity activity = start(0, false).get();
        TextView name = activity.findViewById(R.id.txtLogReportName);
        TestServer.idleUntil(() -> name.isShown());
        // The request name was shown before this reply was set up, so only the cancel call meets
        // the 500 answer.
        HttpServer fake = TestServer.answering(500, "", new ArrayList<>());
        try {
            confirmCancel(activity);
            // The failed cancel is answered asynchronously, so the test waits for any toast before
            // checking its text.
            TestServer.idleUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals(activity.getString(R.string.snack_bar_message_error_api), toastText());
            // A failed cancel shows the error and leaves the screen open.
            assertTrue(!activity.isFinishing());
        } finally {
            fake.stop(0);
        }
    }

    @Test
    public void backFromTheSendFormReturnsToTheTabs() throws Exception {
        // Contract 1002 has no open request, so its support tab shows a send button instead of
        // request details.
        SupportActivity activity = start(1, false).get();
        View send = activity.findViewById(R.id.btnSendRequest);
        TestServer.idleUntil(() -> send.isShown());
        pause();
        send.performClick();
        TestServer.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(FragmentName.sendReport) != null);
        // openForm is used here only to wait until the form has filled its day and slot.
        Fragment form = openForm(activity);

        form.requireView().findViewById(R.id.btnBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!activity.isFinishing());
        // Back removes the form fragment but keeps the activity, returning to the tabs.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(FragmentName.sendReport) == null);
    }

    @Test
    public void historyPagesOnAndTapsOpenALog() throws Exception {
        SupportActivity activity = start(0, false).get();
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.viewPagerSupport);
        // Page 1 of the pager is the history tab, and its fragment is found by type below.
        pager.setCurrentItem(1);
        Fragment history = null;
        // If no LogsReportFragment is attached, history stays null and the next line throws.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f instanceof com.alrebex.hiopennet.report2.LogsReportFragment) history = f;
        RecyclerView rows = history.requireView().findViewById(R.id.recyclerViewLogsReport);
        frames(() -> rows.getAdapter() != null);
        // The first page of the history holds five entries.
        assertEquals(5, rows.getAdapter().getItemCount());
        // page 1 holds five of the contract's six requests; scrolling to its end brings page 2
        frames(() -> {
            // Each round scrolls 1000 px. Reaching the end of the list makes the screen load page
            // 2, which brings the count to six.
            rows.scrollBy(0, 1000);
            return rows.getAdapter().getItemCount() == 6;
        });
        frames(() -> {
            // Scrolling continues until position 5, the sixth and last entry, has a bound holder.
            rows.scrollBy(0, 1000);
            return rows.findViewHolderForAdapterPosition(5) != null;
        });

        // the oldest request, from page 2, opens on a tap
        View last = rows.findViewHolderForAdapterPosition(5).itemView;
        // The entry starts collapsed, so a visible detail layout after the tap can only come from
        // the tap.
        assertEquals(View.GONE, last.findViewById(R.id.layoutContainReportLogsSelected).getVisibility());
        pause();
        last.findViewById(R.id.btnExpandOrCollapseLogReport).performClick();
        // The holder is looked up again on each round, because expanding can rebind position 5 to
        // a different view.
        frames(() -> rows.findViewHolderForAdapterPosition(5) != null
                && rows.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.layoutContainReportLogsSelected).getVisibility() == View.VISIBLE);
        assertEquals("Move the modem", ((TextView) rows.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.txtLogReportName)).getText().toString());
    }

    @Test
    public void callingTheEmployeeDialsTheirNumber() throws Exception {
        // CALL_PHONE is granted before the screen starts, and the test expects an ACTION_CALL
        // intent rather than a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        SupportActivity activity = start(0, false).get();
        TextView phone = activity.findViewById(R.id.txtEmployeeMaintenancePhone);
        TestServer.idleUntil(() -> phone.isShown());

        activity.findViewById(R.id.btnCallEmployee).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(FragmentName.CONFIRM_DIALOG);
        pause();
        // Yes in the confirmation places the call, so the started activity is read right after it.
        confirm.requireView().findViewById(R.id.txtYes).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled URI is "tel:" followed by the phone text exactly as the screen shows it.
        assertEquals("tel:" + phone.getText(), call.getDataString());
    }

    @Test
    public void theTeamOfTheCurrentRequestIsListed() throws Exception {
        SupportActivity activity = start(0, false).get();
        View group = activity.findViewById(R.id.btnViewMaintenanceGroup);
        TestServer.idleUntil(() -> group.isShown());
        pause();
        group.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment list = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(FragmentName.listDialog);
        RecyclerView rows = list.requireView().findViewById(R.id.recyclerViewList);
        // The team of the current request has two members, and the test waits for both before
        // laying out the list.
        TestServer.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        layout(rows);
        assertEquals("Sophea Lim", ((TextView) rows.getChildAt(0).findViewById(R.id.txtEmployeeMaintenanceName)).getText().toString());
    }

    @Test
    public void aDayWithAnEmptySlotListStillOpensTheSlotList() throws Exception {
        SupportActivity activity = start(1, true).get();
        ServiceReportFragment form = openForm(activity);
        // The day's slot lookup answers with an empty timeSupport list.
        HttpServer fake = TestServer.answering(200, "{\"statusCode\":\"0\",\"message\":\"\",\"data\":{\"timeSupport\":[]}}", new ArrayList<>());
        try {
            pick(activity, form, R.id.txtDaySupport, activity.getString(R.string.ServiceReport_Tomorrow));
            pause();
            // The day list uses the same listDialog tag, so the DIALOG_TYPE argument must also be
            // 11 to show that a different list opened.
            TestServer.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(FragmentName.listDialog) != null
                    && activity.getSupportFragmentManager().findFragmentByTag(FragmentName.listDialog).getArguments().getInt(BundleParam.DIALOG_TYPE) == 11);
        } finally {
            fake.stop(0);
        }
    }

    @Test
    public void aRequestLeftBrieflyStillShowsItsAnswer() throws Exception {
        HomeActivity home = TestServer.home(session);
        TestServer.card(home, 0, 2).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // hold is given to TestServer.answering and released only after the screen has stopped, so
        // the reply arrives while the screen is in the background.
        CountDownLatch hold = new CountDownLatch(1);
        HttpServer fake = TestServer.answering(200, "{\"statusCode\":\"6\",\"message\":\"You have no open request.\"}", new ArrayList<>(), hold);
        try {
            ActivityController<SupportActivity> screen = Robolectric.buildActivity(SupportActivity.class, intent).setup();
            // The screen is paused and stopped before the reply is released.
            screen.pause().stop(); // the user leaves before the answer ...
            hold.countDown();
            // 200 ms of real time lets the released reply reach the app while the screen is still
            // stopped.
            Thread.sleep(200);
            screen.start().resume(); // ... and comes back
            View none = screen.get().findViewById(R.id.layoutNoHaveReport);
            // After resuming, the screen must show the empty state from the reply that arrived
            // while it was stopped.
            TestServer.idleUntil(() -> none.getVisibility() == View.VISIBLE);
        } finally {
            // A second countDown is harmless once the latch is at zero, and it keeps the server
            // from waiting forever if an earlier line threw.
            hold.countDown();
            fake.stop(0);
        }
    }

    @Test
    public void theOlderFormAsksForTheAppointmentBeforeSending() {
        // customerInfo is static and read when the activity is created, so it is set before the
        // build. An empty CustomerInfo is enough for this check.
        ReportActivityNew.customerInfo = new CustomerInfo();
        ReportActivityNew form = Robolectric.buildActivity(ReportActivityNew.class).setup().get();
        // With a status chosen and no appointment time, sending must stop at the appointment
        // check, which shows its message in a dialog.
        form.statusId = "1";
        form.findViewById(R.id.btnSendReport).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txtReportText);
        assertEquals(form.getString(R.string.ServiceReport_Validate_NoDataAppointmentTime), message.getText().toString());
    }

    /** The current request's cancel button, then Yes in its confirmation. */
    private static void confirmCancel(SupportActivity activity) {
        pause();
        activity.findViewById(R.id.btnCancelRequest).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation exists only after the idle that follows the cancel tap, and it is found
        // by its CONFIRM_DIALOG tag.
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(FragmentName.CONFIRM_DIALOG);
        confirm.requireView().findViewById(R.id.txtYes).performClick();
    }

    /** Waits for server answers while letting the screen draw frames. */
    private static void frames(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms looper time and 20 ms real sleep each, then a final assert
        // that fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
