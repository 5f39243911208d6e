/*
 * Tests the cloud account screens reached from the settings' cloud row, checking them against the
 * AccountServer that TestHost provides. openFromSettings chains launcher, settings and cloud
 * screen, each launched from the intent the previous one recorded. screen picks the front child of
 * the fragment container, and view, showing, type, tap and tapText all act on that screen, so each
 * test must assign cloud before calling them. waitFor alternates main-looper time with real sleeps
 * so the request threads and the UI both progress. The static helpers are also used by
 * CalendarSyncTest.
 */
package com.draberen.common.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.CalendarUtils;
import com.android.calendar.TestHost;
import com.android.calendar.setting.CalendarSettingsActivity;
import com.android.calendar.setting.CloudSyncActivity;
import com.draberen.common.accounts.choosecountry.ChooseCountryActivity;
import com.draberen.common.accounts.choosecountry.Country;
import com.draberen.common.sync.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.cloud.AccountServer;

/**
 * The cloud account from the settings' cloud row, against the account service's stand-in:
 * register (phone, SMS code, password), agree to sync, sign out and sign in again; a wrong
 * password refused and the captcha after repeated errors; the phone's country chosen.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CloudAccountTest {

    /**
     * Read for the SMS codes and captcha texts it issued, and to add users.
     */
    private AccountServer server;
    /**
     * Set at the start of each test; view and the tap helpers read it.
     */
    private CloudSyncActivity cloud;

    @Before
    public void setUp() {
        TestHost.registerStandIns();
        server = TestHost.accountServer();
        CalendarUtils.isFastDoubleClick(null);
    }

    /** Lets the requests' threads and the main thread (animations too) run until done holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, each giving 100 ms of looper time and 20 ms of real sleep: about 50 s
        // of looper time and 10 s of real time at most.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // One more second of looper time, even once done holds, lets animations started by the
        // last step finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Fails the test if the condition never held within the rounds.
        assertTrue(done.getAsBoolean());
    }

    /** Settings, reached from the launcher, then its cloud row. */
    public static CloudSyncActivity openFromSettings() {
        AllInOneActivity main = TestHost.launch(AllInOneActivity.class, new Intent(Intent.ACTION_MAIN));
        // The calendar app's R is fully qualified because this file imports the sync module's R.
        main.findViewById(com.draberen.calendar.R.id.settings_button).performClick();
        CalendarSettingsActivity settings = TestHost.launch(CalendarSettingsActivity.class,
                shadowOf(main).getNextStartedActivity());
        settings.findViewById(com.draberen.calendar.R.id.cloud_service).performClick();
        return TestHost.launch(CloudSyncActivity.class, shadowOf(settings).getNextStartedActivity());
    }

    /** The account screen in front: the last shown view of the fragment container. */
    public static View screen(CloudSyncActivity cloud) {
        ViewGroup container = (ViewGroup) cloud.findViewById(R.id.fragment_container);
        // Scans from the last child back and returns the first visible one; with none visible it
        // returns the container itself.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                return container.getChildAt(i);
            }
        }
        return container;
    }

    private View view(int id) {
        return screen(cloud).findViewById(id);
    }

    private boolean showing(int id) {
        // findViewById also finds GONE views, so this only tells whether the front screen contains
        // the id.
        return view(id) != null;
    }

    /** Into the field, as a tap puts the focus there, then the text. */
    private void type(int id, String text) {
        // Focus is requested before the text is set, so listeners that check focus see the field
        // focused when the text changes.
        view(id).requestFocus();
        ((EditText) view(id)).setText(text);
    }

    private void tap(int id) {
        view(id).performClick();
        // Idling runs the work the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The button of the screen in front that reads text. */
    private void tapText(String text) {
        // Only direct children of the front screen are searched; a button nested deeper ends in
        // the AssertionError.
        ViewGroup group = (ViewGroup) screen(cloud);
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
                child.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static Account[] cloudAccounts() {
        // The app's cloud accounts registered with AccountManager.
        return AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.draberen.account");
    }

    private void signIn(String phone, String password) throws InterruptedException {
        tapText("Sign in");
        // Waits for the sign-in screen, the one with the login button.
        waitFor(() -> showing(R.id.login_button));
        type(R.id.account_input, phone);
        type(R.id.password_input, password);
        tap(R.id.login_button);
    }

    @Test
    public void registerThenSignOutAndSignIn() throws Exception {
        cloud = openFromSettings();
        tapText("Register");
        waitFor(() -> showing(R.id.submit_button));
        type(R.id.email_input, "ann@example.com");
        type(R.id.phone_input, "13800000001");
        tap(R.id.submit_button);
        // Waits until the server has issued a code and the button is disabled for its countdown.
        waitFor(() -> server.smsCode("13800000001") != null && !view(R.id.submit_button).isEnabled());
        // The countdown over, a short code typed offers the code again, and a tap sends a new one.
        waitFor(() -> ((Button) view(R.id.submit_button)).getText().toString().startsWith("Send again in"));
        // Kept so that the resend can be told apart from the first code.
        String first = server.smsCode("13800000001");
        // 61 seconds of looper time runs the countdown out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // A two-digit code is too short to submit, so the button offers a new code.
        type(R.id.verify_code_input, "12");
        assertEquals("Get code again", ((Button) view(R.id.submit_button)).getText().toString());
        tap(R.id.submit_button);
        // Waits for a code that differs from the first.
        waitFor(() -> !first.equals(server.smsCode("13800000001")));
        type(R.id.verify_code_input, server.smsCode("13800000001"));
        // With the full code typed, the button reads Next.
        assertEquals("Next", ((Button) view(R.id.submit_button)).getText().toString());
        tap(R.id.submit_button);
        waitFor(() -> showing(R.id.confirm_password_input));
        type(R.id.password_input, "secret12");
        type(R.id.confirm_password_input, "secret12");
        tap(R.id.next_button);

        // The sync agreement screen, with its refuse button; the account is already registered,
        // named by its email.
        waitFor(() -> showing(R.id.refuse));
        assertEquals("ann@example.com", cloudAccounts()[0].name);
        // Agreeing leads to the status screen, which shows the email.
        tap(R.id.confirm);
        waitFor(() -> showing(R.id.logoutButton));
        assertEquals("ann@example.com", ((TextView) view(R.id.statusText)).getText().toString());

        tap(R.id.logoutButton);
        ((AlertDialog) TestHost.shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> cloudAccounts().length == 0 && showing(R.id.description));

        // Signing in by phone gives back the account under the email given at registration.
        signIn("13800000001", "secret12");
        waitFor(() -> showing(R.id.refuse));
        tap(R.id.confirm);
        waitFor(() -> showing(R.id.logoutButton));
        assertEquals("ann@example.com", cloudAccounts()[0].name);
    }

    @Test
    public void aWrongPasswordIsRefusedAndRepeatedErrorsAskForTheCaptcha() throws Exception {
        // The user exists only on the server; there is no local account yet.
        server.addUser("13800000002", "bob@example.com", "right-pass");
        cloud = openFromSettings();
        signIn("13800000002", "wrong-pass");
        waitFor(() -> "Wrong password.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, cloudAccounts().length);
        // The captcha layout exists but is GONE after one wrong password.
        assertEquals(View.GONE, view(R.id.captcha_layout).getVisibility());

        // Two more failed attempts, three in all, after which the captcha is shown and the login
        // button is disabled.
        for (int i = 0; i < 2; i++) {
            // Reset so that each round waits for a new toast.
            ShadowToast.reset();
            tap(R.id.login_button);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        }
        waitFor(() -> view(R.id.captcha_layout).getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) view(R.id.captcha_image)).getDrawable());
        assertTrue(!view(R.id.login_button).isEnabled());

        type(R.id.password_input, "right-pass");
        // The captcha text is read from the server for this phone.
        type(R.id.captcha_input, server.captchaText("13800000002"));
        tap(R.id.login_button);
        waitFor(() -> showing(R.id.refuse));
        assertEquals("bob@example.com", cloudAccounts()[0].name);
    }

    /** The picker the register screen starts for its country; its choice goes back to it. */
    private void chooseCountry(java.util.function.Function<ChooseCountryActivity, ListView> pick)
            throws InterruptedException {
        // The tap starts ChooseCountryActivity; its intent is taken from the cloud activity's
        // shadow.
        tap(R.id.country_picker);
        Intent request = shadowOf(cloud).getNextStartedActivity();
        ChooseCountryActivity chooser = TestHost.launch(ChooseCountryActivity.class, request);
        // pick acts on the chooser and returns the list to click.
        ListView list = pick.apply(chooser);
        waitFor(() -> list.getCount() > 0);
        // On the main country list the first visible row is clicked, where the letter bar scrolled
        // to; on the search result list, row 0.
        int position = list == chooser.findViewById(R.id.country_list) ? list.getFirstVisiblePosition() : 0;
        list.performItemClick(list, position, position);
        // The chooser's result is handed back to the cloud activity, whose register screen then
        // shows the chosen country.
        shadowOf(cloud).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCountryIsChosenOnTheLetterBarOrBySearch() throws Exception {
        cloud = openFromSettings();
        tapText("Register");
        waitFor(() -> showing(R.id.country_picker));

        chooseCountry(chooser -> {
            View letters = chooser.findViewById(R.id.letter_list);
            // The bar is split into 27 equal slots, "#" then A to Z, and slot 10 is J. y is that
            // slot's middle; for a bar 540 pixels high, 540 × 10.5 / 27 = 210.
            float y = letters.getHeight() * (10 + 0.5f) / 27;  // "#", "A" .. "J"
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same point make a single tap at x = 5.
            letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
            letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = (ListView) chooser.findViewById(R.id.country_list);
            // After the jump to J, Japan is the first visible country.
            assertEquals("Japan", ((Country) list.getItemAtPosition(list.getFirstVisiblePosition())).name);
            return list;
        });
        assertEquals("Japan", ((TextView) view(R.id.country_name_text)).getText().toString());
        // The dial code is checked once the phone field has focus.
        view(R.id.phone_input).requestFocus();
        assertEquals("+81 ", ((TextView) view(R.id.country_code_text)).getText().toString());

        chooseCountry(chooser -> {
            chooser.findViewById(R.id.search_edit).performClick();
            ((EditText) chooser.findViewById(R.id.search_edit)).setText("zeal");
            return (ListView) chooser.findViewById(R.id.search_result_list);
        });
        assertEquals("New Zealand", ((TextView) view(R.id.country_name_text)).getText().toString());
        assertEquals("+64 ", ((TextView) view(R.id.country_code_text)).getText().toString());
    }
}
