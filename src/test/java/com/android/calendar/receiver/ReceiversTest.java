/*
 * Robolectric tests send broadcasts to the app and check the results once the main looper has
 * idled. The account test sends the cloud account broadcast twice and expects one synced account
 * and one state report. A remove broadcast then clears the stored email, and a new sign-in adds
 * the account back. Two locale tests, under en-US and de-DE, expect a locale change to write that
 * locale's first day of the week into the preferences.
 */
package com.android.calendar.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.calendar.AccountSyncListener;
import com.android.calendar.AccountSyncManager;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cloudAccountBroadcastAddsTheAccountOnceAndStartsItsSync() {
        TestHost.forgetScreens();
        final List<Integer> states = new ArrayList<>();
        AccountSyncManager manager = AccountSyncManager.getInstance(app);
        // The listener records every state the manager reports, so duplicate reports would show up
        // in states.
        manager.addListener(new AccountSyncListener() {
            @Override
            public void onSyncStateChanged(int state) {
                states.add(state);
            }
        });
        Intent intent = new Intent("com.draberen.cloud.account")
                .putExtra("smartisan_cloud_sync_account_email", "a@b.cn")
                .putExtra("smartisan_cloud_sync_account_id", "1001")
                .putExtra("smartisan_cloud_sync_account_type", "com.draberen.account");
        app.sendBroadcast(intent);
        // The same intent twice must add the account only once and report the sync start only
        // once.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();

        // The Account is built from the id and type extras; the email is kept apart in cloudEmail.
        Account account = new Account("1001", "com.draberen.account");
        assertEquals("a@b.cn", manager.cloudEmail);
        assertEquals(1, manager.syncedAccounts.size());
        assertTrue(manager.accounts.contains(account));
        assertEquals(1, states.size());
        assertEquals(AccountSyncManager.STATE_SYNCING, (int) states.get(0));

        app.sendBroadcast(new Intent("com.draberen.cloud.account")
                .putExtra("smartisan_cloud_sync_account_remove", true));
        shadowOf(Looper.getMainLooper()).idle();
        // A remove broadcast leaves cloudEmail as the empty string, not null.
        assertEquals("", manager.cloudEmail);
        // Signed in again: the account syncs again.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.accounts.contains(account));
        // Three reports have arrived by now, each 0, the value the first report was checked
        // against as STATE_SYNCING.
        assertEquals(List.of(0, 0, 0), states);
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void localeBroadcastSetsTheFirstDayOfWeekOfTheLocale() {
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Weeks in the US locale start on Sunday; the default of -1 makes a missing preference
        // fail the check.
        assertEquals(Calendar.SUNDAY, GeneralPreferences.getSharedPreferences(app)
                .getInt("preferences_week_first_day", -1));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void localeBroadcastStartsWeeksOnMondayWhereTheLocaleDoes() {
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Weeks in the German locale start on Monday.
        assertEquals(Calendar.MONDAY, GeneralPreferences.getSharedPreferences(app)
                .getInt("preferences_week_first_day", -1));
    }
}
