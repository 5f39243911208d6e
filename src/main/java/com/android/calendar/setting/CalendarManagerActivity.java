/*
 * Lists every calendar not flagged deleted, grouped by account through a CalendarListAdapter, and
 * lets the user toggle visibility, open a calendar or account, add an account, start a sync and
 * import events. The adapter is rebuilt from a fresh query on first resume, after restore, and
 * when a calendar edit returns RESULT_OK; sync state changes post one of two runnables. Visibility
 * toggles collect calendar id to visible pairs in selectedCalendars and write them through the
 * shared static AsyncQueryBase. A content observer, an account listener and the sync listener are
 * registered in onCreate and removed in onDestroy.
 */
package com.android.calendar.setting;

import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.calendar.AccountSyncListener;
import com.android.calendar.AccountSyncManager;
import com.android.calendar.AsyncQueryBase;
import com.android.calendar.CalendarBaseActivity;
import com.android.calendar.CalendarUtils;
import com.android.calendar.account.AccountEntry;
import com.android.calendar.account.AccountUtils;
import com.android.calendar.account.CalendarInfo;
import com.android.calendar.account.CalendarListAdapter;
import com.android.calendar.account.CalendarListListener;
import com.android.calendar.widget.TitleBarUtils;
import com.draberen.calendar.R;
import com.draberen.common.accounts.SmartisanAccountListener;
import com.draberen.common.accounts.SmartisanAccountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CalendarManagerActivity extends CalendarBaseActivity implements
        DialogInterface.OnCancelListener, DialogInterface.OnClickListener, View.OnClickListener,
        CalendarListListener, AccountSyncListener {
    private ContentResolver contentResolver = null;
    private final String accountTag = "calendar_account";
    private CalendarListAdapter calendarAdapter;
    /**
     * Added to the account manager singleton in onCreate and removed in onDestroy.
     */
    private SmartisanAccountListener accountsListener = new CalendarManagerAccountListener(this);
    /**
     * Registered on the Calendars URI including descendant URIs, and unregistered in onDestroy.
     */
    private final ContentObserver calendarObserver = new CalendarChangeObserver(this,
            new Handler());
    /**
     * True until the first onResume does a full reload; onImportViewClicked sets it again so
     * returning from the import screen reloads.
     */
    private boolean firstResume = true;
    /**
     * Holds only the current batch of calendar id to visibility changes: each toggle clears it
     * before filling it, and saveVisibility writes whatever it holds.
     */
    public Map selectedCalendars = new HashMap();
    /**
     * Static, so the updater and token are shared by every instance of this screen. The updater
     * keeps the application context.
     */
    public static AsyncQueryBase calendarUpdater;
    /**
     * Starts at 1000; saveVisibility raises it once per batch, so every update of one batch
     * carries the same token.
     */
    public static int updateToken = 1000;
    /**
     * Background count thread started by updateImportView; a newer start interrupts it if it is
     * still alive.
     */
    Thread calendarCountThread;
    private boolean cloudMode;
    private TextView syncView;
    TextView importView;
    final Handler handler = new Handler();
    final static String[] COUNT_PROJECTION = { "Count(*) AS Count" };
    /**
     * Account key the count thread was last started for; a repeated key starts no new thread.
     */
    String lastAccountKey;
    private Runnable updateCountRunnable = new EventCountQueryTask(this);
    private final View.OnClickListener titleBarListener = new CalendarManagerClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.contentResolver = getContentResolver();
        setContentView(R.layout.calendar_account_layout);
        this.importView = ((TextView) findViewById(R.id.import_calendar_view));
        // On a fresh start the list is loaded here; on restore onRestoreInstanceState reloads
        // instead.
        if (savedInstanceState == null) {
            loadCalendars();
        }
        // The first instance creates it; later instances reuse the existing one.
        if (calendarUpdater == null) {
            calendarUpdater = new AsyncQueryBase(getApplicationContext());
        }
        ContentResolver resolver = getContentResolver();
        resolver.registerContentObserver(CalendarContract.Calendars.CONTENT_URI, true, this.calendarObserver);

        setupTitleBar();
        AccountSyncManager.getInstance(this).addListener(this);
        SmartisanAccountManager.getInstance(this).addListener(this.accountsListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ContentResolver resolver = getContentResolver();
        resolver.unregisterContentObserver(this.calendarObserver);
        SmartisanAccountManager.getInstance(this).removeListener(this.accountsListener);
        AccountSyncManager.getInstance(this).removeListener(this);
    }

    public void reloadCalendars() {
        loadCalendars();
        // Each load makes a new adapter, so it must be bound to the layout again and the sync view
        // re-evaluated.
        this.calendarAdapter.bindToLayout((ViewGroup) findViewById(R.id.account_list_layout));
        updateSyncView();
    }

    public void loadCalendars() {
        // Rows flagged deleted are excluded and rows come ordered by account name.
        Cursor calendars = this.contentResolver.query(CalendarContract.Calendars.CONTENT_URI, CalendarInfo.PROJECTION, "deleted !=1", null, "account_name");
        try {
            this.calendarAdapter = new CalendarListAdapter(this);
            this.calendarAdapter.setCursor(calendars);
        } finally {
            if (calendars != null) {
                calendars.close();
            }
        }
        this.calendarAdapter.setListener(this);
    }

    final void updateSyncView() {
        this.syncView = ((TextView) findViewById(R.id.sync_view));
        this.syncView.setText(getString(R.string.sync_calendar_account));
        // The label is reset here as well, which ends the syncing state set by onSyncViewClicked.
        if (this.calendarAdapter.hasSyncableAccount()) {
            this.syncView.setEnabled(true);
        } else {
            this.syncView.setEnabled(false);
        }
    }

    public void onAddAccountViewClicked(View v) {
        if (CalendarUtils.isFastDoubleClick(v)) {
            return;
        }
        // Types offered in the chooser: two fixed types, any that addExchangePackages appends, and
        // the local type only while no cloud account exists.
        ArrayList accounts = new ArrayList();
        accounts.add("com.google");
        accounts.add("com.android.exchange");
        AccountUtils.addExchangePackages(accounts);
        if (!AccountUtils.hasCloudAccount(this)) {
            accounts.add(AccountUtils.getLocalAccountType());
        }
        String[] syncForAccounts = (String[]) accounts.toArray(new String[accounts.size()]);
        // Accounts are filtered by the type array alone; no specific accounts are passed.
        startActivityForResult(AccountManager.newChooseAccountIntent(null, new ArrayList(), syncForAccounts, false, null, null, null, null), 3);
    }

    public void onSyncViewClicked(View v) {
        if (!CalendarUtils.isNetworkAvailable(this)) {
            CalendarUtils.showToast(this, getString(R.string.network_unavailable_tips));
            return;
        }
        // When requestSync returns false the label and enabled state stay as they were.
        if (this.calendarAdapter.requestSync()) {
            ((TextView) v).setText(getString(R.string.syncing_calendar_account));
            ((TextView) v).setEnabled(false);
            return;
        }
    }

    public void onImportViewClicked(View v) {
        if (CalendarUtils.isFastDoubleClick(v)) {
            return;
        }
        CalendarUtils.startActivitySafely(this, new Intent(this, ImportFromActivity.class));
        // Forces a full reload when the user returns from the import screen.
        this.firstResume = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with data from request code 0 (onCalendarClick) or 1 (onToggle) reloads
        // the list.
        if (resultCode == -1) {
            if ((data != null) && (requestCode == 0 || requestCode == 1)) {
                reloadCalendars();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume because it picks the import label.
        this.cloudMode = AccountUtils.hasCloudAccount(this);
        if (this.firstResume) {
            this.firstResume = false;
            reloadCalendars();
        } else {
            // Later resumes reuse the existing adapter and only rebind it.
            this.calendarAdapter.bindToLayout((ViewGroup) findViewById(R.id.account_list_layout));
            updateSyncView();
        }
        updateImportView();
    }

    private void updateImportView() {
        if (this.cloudMode)
            this.importView.setText(R.string.import_to_sm_cloud);
        else {
            this.importView.setText(R.string.import_to_sm_local);
        }
        String currentSelected = this.calendarAdapter.getAccountKey();
        // Keys shorter than three characters disable import and start no count.
        if (currentSelected.length() < 3) {
            this.importView.setEnabled(false);
        } else if (!currentSelected.equals(this.lastAccountKey)) {
            this.lastAccountKey = currentSelected;
            if ((this.calendarCountThread != null) && (this.calendarCountThread.isAlive())) {
                this.calendarCountThread.interrupt();
            }
            this.calendarCountThread = new Thread(this.updateCountRunnable);
            this.calendarCountThread.start();
            return;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        reloadCalendars();
    }

    private void setupTitleBar() {
        TitleBarUtils.createTitleBar(this, getString(R.string.calendar_account_manage), this.titleBarListener);
    }

    /**
     * Returns true for every view, handled or not.
     */
    final boolean onTitleActionClicked(View view) {
        int id = view.getId();
        switch (id) {
        case R.id.action_cancel:
            closeActivity();
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        default:
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // -1 is the positive button; it opens the system add-account settings filtered to the
        // calendar authority.
        if (which == -1) {
            Intent intent = new Intent("android.settings.ADD_ACCOUNT_SETTINGS");
            intent.putExtra("authorities", new String[] { CalendarContract.AUTHORITY });
            intent.addFlags(67108864);
            startActivity(intent);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // 4 is the back key, which finishes the activity directly.
        if (keyCode == 4) {
            closeActivity();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public void onCalendarClick(CalendarInfo calendar, View view) {
        Intent intent = new Intent(this, EditCalendarAcitivity.class);
        intent.putExtra("key_color", calendar.color);
        intent.putExtra("key_id", calendar.id);
        intent.putExtra("key_display_name", calendar.rawDisplayName);
        intent.putExtra("key_account_type", calendar.accountType);
        intent.putExtra("key_account_name", calendar.accountName);
        intent.putExtra("key_calendar_name", calendar.name);
        intent.putExtra("key_calendar_syncid", calendar.syncId);
        intent.putExtra("key_calendar_owneraccount", calendar.ownerAccount);

        // The editor also gets the adapter's cloud calendar count, and whether sync5 equals "1" as
        // the default-calendar flag.
        intent.putExtra("key_smartisan_calendar_count",
                this.calendarAdapter.getCloudCalendarCount());

        boolean defalutCalendar = "1".equals(calendar.sync5);
        intent.putExtra("key_smartisan_default_calendar", defalutCalendar);

        // Request code 0 makes a RESULT_OK return reload the list in onActivityResult.
        int requestCode = 0;
        CalendarUtils.startActivityForResultAnimated(this, intent, requestCode);
    }

    @Override
    public void onAccountClick(AccountEntry accountEntry) {
        Intent intent = new Intent();
        // Cloud accounts open the cloud sync screen; other accounts open AccountManageActivity
        // with the type and name keys it reads in onCreate.
        if (AccountUtils.isCloudAccountType(accountEntry.accountType)) {
            openCloudSync();
        } else {
            intent.setClass(this, AccountManageActivity.class);
            intent.putExtra("key_account_type", accountEntry.accountType);
            intent.putExtra("key_account_name", accountEntry.accountName);
            CalendarUtils.startActivityAnimated(this, intent);
        }
    }

    public void openCloudSync() {
        Intent intent = new Intent();
        intent.setClass(this, CloudSyncActivity.class);
        intent.putExtra("smartisan_origin_app_tag", "calendar_account");
        if (CalendarUtils.useDefaultTransition())
            startActivity(intent);
        else
            CalendarUtils.startActivityAnimated(this, intent);
    }

    @Override
    public void onCalendarToggle(CalendarInfo calendar, View view) {
        // An account item is a LinearLayout whose child 0 is the account row and children 1 onward
        // are its calendar rows, with the AccountEntry as its tag.
        LinearLayout accountItem = (LinearLayout) ((LinearLayout) view).getParent();
        CheckBox box = (CheckBox) view.findViewById(R.id.select);
        AccountEntry account = (AccountEntry) accountItem.getTag();
        calendar.visible = (!calendar.visible);
        // Showing a calendar checks the account only when all its calendars are checked; hiding
        // any calendar unchecks it.
        if (calendar.visible) {
            account.selected = this.calendarAdapter.areAllCalendarsChecked(account);
        } else {
            account.selected = false;
        }
        box.setChecked(calendar.visible);
        // Standalone calendars have no account row whose box needs updating.
        if (!calendar.standalone) {
            View sourceView = accountItem.getChildAt(0);
            CheckBox accountSelectBox = (CheckBox) sourceView
                    .findViewById(R.id.select);
            accountSelectBox.setChecked(account.selected);
        }
        // Exactly one entry is written per calendar toggle.
        this.selectedCalendars.clear();
        this.selectedCalendars.put(calendar.id, calendar.visible);
        saveVisibility();
    }

    @Override
    public void onAccountToggle(AccountEntry account, View view) {
        LinearLayout accountItem = (LinearLayout) view.getParent();
        CheckBox box = (CheckBox) view.findViewById(R.id.select);
        boolean checked = !account.selected;
        account.selected = checked;
        box.setChecked(checked);
        this.selectedCalendars.clear();
        int calendarCount = account.calendars.size();
        for (int j = 0; j < calendarCount; j++) {
            CalendarInfo calendar = (CalendarInfo) account.calendars.get(j);
            // Only calendars whose visibility changes are queued, but every row box is set; for
            // three calendars with one already visible, checking the account queues two updates.
            if (calendar.visible != checked) {
                calendar.visible = checked;
                this.selectedCalendars.put(calendar.id, calendar.visible);
            }
            // Calendar j sits at child j + 1 because child 0 is the account row.
            View sourceView = accountItem.getChildAt(j + 1);
            CheckBox calendarSelectBox = (CheckBox) sourceView.findViewById(R.id.select);
            calendarSelectBox.setChecked(checked);
        }
        saveVisibility();
    }

    @Override
    public void onToggle(View v) {
        if (CalendarUtils.isFastDoubleClick(v)) {
            return;
        }
        Intent intent = new Intent(this, EditCalendarAcitivity.class);
        intent.putExtra("key_color", -16776961);
        startActivityForResult(intent, 1);
    }

    private void saveVisibility() {
        int length = this.selectedCalendars.size();
        // An empty batch issues nothing and leaves the token unchanged.
        if (length == 0) {
            return;
        }
        // Pending updates are kept and run in order, and this batch uses the next
        // token. On overflow, 2147483647 + 1 wraps to -2147483648, which resets the token to 1000.
        updateToken += 1;
        if (updateToken < 1000) {
            updateToken = 1000;
        }

        // Each row gets its own asynchronous update setting the visible column to 1 or 0 under the
        // batch token.
        for (Iterator iterator = this.selectedCalendars.keySet().iterator(); iterator
                .hasNext();) {
            long id = ((Long) iterator.next()).longValue();
            boolean visible = ((Boolean) this.selectedCalendars.get(id)).booleanValue();
            Uri uri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, id);
            ContentValues values = new ContentValues();
            values.put("visible", Integer.valueOf(visible ? 1 : 0));
            calendarUpdater.startUpdate(updateToken, null, uri, values, null, null, 0L);
        }
    }

     Runnable refreshRunnable = new CalendarManagerRefreshTask(this);

     Runnable reloadRunnable = new CalendarManagerReloadTask(this);

    @Override
    public void onSyncStateChanged(int state) {
        // State 1 posts the reload task and any other state the refresh task, both on the handler
        // created with the activity.
        if (state == 1) {
            this.handler.post(this.reloadRunnable);
        } else
            this.handler.post(this.refreshRunnable);
    }
}
