/*
 * First step of an import: the user picks source accounts whose calendars should be imported.
 * ImportFromLoadThread is started in onCreate, and loadCalendars fills items with one
 * ImportAccountInfo per account entry that has calendars. toggleAccount keeps selectedAccounts,
 * which holds positions in items, and enables the footer button. buildConfirmDialog sums counts
 * over that selection. The footer button, the dialog buttons, the handler and the batch callback
 * are separate classes given this activity, and they share its package-level fields such as
 * operations, importing and progressDialog.
 */
package com.android.calendar.setting;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.calendar.CalendarBaseActivity;
import com.android.calendar.account.AccountEntry;
import com.android.calendar.account.AccountUtils;
import com.android.calendar.account.CalendarInfo;
import com.android.calendar.account.CalendarListAdapter;
import com.android.calendar.event.BatchCompleteListener;
import com.android.calendar.smartisanwidget.IndeterminateProgressDialog;
import com.android.calendar.widget.TitleBarUtils;
import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ImportFromActivity extends CalendarBaseActivity {

    Context context;

    ListView listView;

    TextView nextButton;

    ImportFromAdapter adapter;

    private final View.OnClickListener clickListener = new ImportFromCancelClickListener(this);

    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

    ImportFromThread importThread;

    /**
     * While true, back presses are ignored.
     */
    boolean importing;

    Handler handler = new ImportFromHandler(this);

    BatchCompleteListener batchCallback = new ImportFromBatchCallback(this);

    ArrayList<ImportAccountInfo> items = new ArrayList<ImportAccountInfo>();

    int selectedPosition = -1;

    /**
     * Set from CalendarListAdapter.currentAccount in onCreate; it picks the button text and the
     * destination wording in the confirm dialog.
     */
    private boolean cloudAccount;

    IndeterminateProgressDialog progressDialog;

    /**
     * A single aggregate column, so the query returns one row holding the number of matching
     * events.
     */
    private static final String[] countProjection = new String[] {
        "Count(*) AS Count"
    };

    /**
     * Positions in items, in the order they were toggled; toggleAccount never adds a duplicate.
     */
    ArrayList<Integer> selectedAccounts = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_sub_setting_activity);
        context = this;
        TitleBarUtils.createTitleBar(this, getString(R.string.cancel),
                getString(R.string.choose_import_from_account), null,
                clickListener, false);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new ImportFromAdapter(this, this);
        listView.setAdapter(adapter);
        View header =
                LayoutInflater.from(this).inflate(R.layout.sub_setting_list_header, null);
        View footer =
                LayoutInflater.from(this).inflate(R.layout.import_from_list_footer, null);
        nextButton = (TextView) footer.findViewById(R.id.next_step);
        // Stays disabled and half transparent until toggleAccount records at least one account.
        nextButton.setEnabled(false);
        nextButton.setAlpha(0.5f);
        nextButton.setOnClickListener(new ImportFromActionClickListener(this));
        listView = (ListView) findViewById(R.id.listView);
        listView.addHeaderView(header, null, false);
        listView.addFooterView(footer, null, false);
        listView.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        // Read once, so a later change to currentAccount does not update this screen.
        cloudAccount = CalendarListAdapter.currentAccount != null;
        if (cloudAccount) {
            nextButton.setText(R.string.import_to_cloud_button);
        } else {
            nextButton.setText(R.string.import_to_local_button);
        }
        // Accounts are loaded on a separate thread rather than in onCreate itself.
        new ImportFromLoadThread(this).start();
    }

    public void showConfirm() {
        buildConfirmDialog().show();
    }

    /**
     * Totals calendars and events over the selected accounts; for example, accounts with 2 and 3
     * calendars give calendarNum 5. A single selection is named by account name, several by their
     * count, and the text ends with the cloud or local destination.
     */
    public AlertDialog buildConfirmDialog() {
        String messageStr = "";
        int calendarNum = 0;
        int taskNum = 0;
        for (int accountIndex : (ArrayList<Integer>) selectedAccounts) {
            calendarNum += ((ImportAccountInfo) items.get(accountIndex)).calendarCount;
            taskNum += ((ImportAccountInfo) items.get(accountIndex)).taskCount;
        }
        Configuration conf = this.getResources().getConfiguration();
        String lan = conf.locale.getLanguage();
        boolean isEn = lan.equals("en");
        boolean singleAccount = selectedAccounts.size() == 1;
        // English puts the counts first, other languages start with the account part.
        if (isEn) {
            messageStr = getResources().getQuantityString(
                    R.plurals.import_calendar_num, calendarNum, calendarNum)
                    + getResources().getQuantityString(
                            R.plurals.import_task_num, taskNum, taskNum)
                    + (singleAccount ? getString(
                            R.string.import_1_account,
                            ((ImportAccountInfo) items.get((Integer) selectedAccounts.get(0))).accountName)
                            : getString(
                                    R.string.import_accounts,
                                    selectedAccounts.size()))
                    + getString(cloudAccount ? R.string.import_to_des_cloud
                            : R.string.import_to_des_local);
        } else {
            messageStr = (singleAccount ? getString(R.string.import_1_account,
                    ((ImportAccountInfo) items.get((Integer) selectedAccounts.get(0))).accountName)
                    : getString(
                            R.string.import_accounts, selectedAccounts.size()))
                    + getResources().getQuantityString(
                            R.plurals.import_calendar_num, calendarNum,
                            calendarNum)
                    + getResources().getQuantityString(
                            R.plurals.import_task_num, taskNum, taskNum)
                    + getString(cloudAccount ? R.string.import_to_des_cloud
                            : R.string.import_to_des_local);
        }

        // The confirm and cancel listeners receive this activity and take over from here.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setPositiveButton(R.string.confirm, new ImportFromDialogConfirmListener(this))
                .setNegativeButton(R.string.cancel,
                        new ImportFromDialogCancelListener(this))
                .setTitle(R.string.import_to_calendar).setMessage(messageStr)
                .create();
        return dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (importing) {
            return;
        }
        super.onBackPressed();
    }

    final void loadCalendars() {
        // Rebuilds items from scratch, so positions stored in selectedAccounts refer to the list
        // built by this call.
        items.clear();
        HashMap accountMap = CalendarListAdapter.getAccountMap();
        // finish only schedules closing, so an empty map simply leaves the loop with nothing to
        // do.
        if (accountMap.isEmpty()) {
            finish();
        }
        for (String name : (Set<String>) accountMap.keySet()) {
            // The outer key groups entries; the account of the first entry decides whether the
            // whole group is listed, unless the group key is "Google".
            AccountEntry first = (AccountEntry) ((HashMap) accountMap.get(name)).values().iterator()
                    .next();
            if (AccountUtils.isSyncable(new Account(first.accountName, first.accountType))
                    || "Google".equals(name)) {
                for (AccountEntry entry : (Collection<AccountEntry>) ((HashMap) accountMap
                        .get(name)).values()) {
                    // Accounts without calendars are left out, so every listed item has at least
                    // one calendar id.
                    if (entry.calendars == null
                            || entry.calendars.size() == 0) {
                        continue;
                    }
                    ImportAccountInfo info = new ImportAccountInfo(this);
                    info.accountType = entry.accountType;
                    info.accountName = entry.accountName;
                    info.displayName = name + " : " + entry.accountName;
                    info.calendarCount = entry.calendars.size();
                    info.calendars.addAll(entry.calendars);
                    // Build an SQL id list like "(1,2,3)".
                    StringBuilder sb = new StringBuilder("(");
                    // For calendars 4 and 7 the loop builds "(4,7," and the last comma becomes
                    // ")", giving "(4,7)"; empty entries were skipped above, so there is always a
                    // comma to replace.
                    Iterator iterator = entry.calendars.iterator();
                    while (iterator.hasNext()) {
                        sb.append(((CalendarInfo) iterator.next()).id + ",");
                    }
                    sb.setCharAt(sb.length() - 1, ')');
                    info.accountKey = sb.toString();
                    // Counts events in those calendars that are not flagged deleted; the count is
                    // stored as taskCount.
                    String selection = CalendarContract.Events.CALENDAR_ID
                            + " IN " + info.accountKey + " AND " + CalendarContract.Events.DELETED + " !=1 ";
                    Cursor cursor = getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                            countProjection, selection, null, null);
                    // taskCount keeps its initial value when the query yields no cursor or no row.
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            info.taskCount = cursor.getInt(0);
                            cursor.close();
                        }
                    }
                    items.add(info);
                }
            }
        }
    }

    final void toggleAccount(int positon) {
        if (selectedAccounts.contains(positon)) {
            // The Integer cast picks List.remove(Object), which removes by value; a plain int
            // would remove by index.
            selectedAccounts.remove((Integer) positon);
        } else {
            selectedAccounts.add((Integer) positon);
        }
        // The button is enabled exactly when at least one account is selected.
        if (selectedAccounts.isEmpty()) {
            nextButton.setEnabled(false);
            nextButton.setAlpha(0.5f);
        } else {
            nextButton.setEnabled(true);
            nextButton.setAlpha(1f);
        }
        listView.invalidateViews();
    }
}
