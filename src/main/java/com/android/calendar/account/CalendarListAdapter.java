package com.android.calendar.account;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.calendar.AccountSyncManager;
import com.android.calendar.dateparse.CalendarColors;
import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The calendars of a Calendars cursor, grouped by account, laid out into a container: one
 * vertical group per account, the account's row first (child 0) and its calendars after it in
 * the order of AccountEntry.calendars. Groups are ordered by account label
 * (AccountTypeComparator).
 *
 * In select mode (setSelectedId) a calendar row picks that calendar for the select listener and
 * the row of the selected calendar is checked; otherwise the rows report to the list listener:
 * the check boxes toggle visibility, the rows open the calendar or account, and a last row adds a
 * calendar.
 */
public class CalendarListAdapter {

    /**
     * The account new calendars are created in: a calendar of the cloud account (its primary one
     * when it has one), or null without a cloud account, when they go to the local account.
     */
    public static CalendarInfo selectedAccount;

    /** The cloud account's entry, or null when the list has no cloud account. */
    public static AccountEntry currentAccount;

    /**
     * The accounts other calendars can be imported from (neither local nor cloud): account label
     * to (account name to entry).
     */
    private static HashMap accountMap = new HashMap();

    final Context context;
    CalendarListListener listener;
    CalendarSelectListener selectListener;
    boolean selectMode;
    /** In select mode, the check box of the selected calendar's row. */
    CheckBox checkAllBox;

    private final LayoutInflater inflater;
    private final Map<String, List<AccountEntry>> accountsByLabel;
    private long selectedId = -1;

    public CalendarListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.accountsByLabel = new TreeMap<String, List<AccountEntry>>(
                new AccountTypeComparator(this));
    }

    public static HashMap getAccountMap() {
        return accountMap;
    }

    /** Reads every row (CalendarInfo.PROJECTION) at once; the cursor may be closed after. */
    public void setCursor(Cursor cursor) {
        accountsByLabel.clear();
        HashMap importable = new HashMap();
        AccountEntry cloudAccount = null;
        CalendarInfo cloudCalendar = null;
        Map<String, AccountEntry> entries = new HashMap<String, AccountEntry>();
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                CalendarInfo calendar = new CalendarInfo(context, cursor);
                String key = calendar.accountType + "/" + calendar.accountName;
                AccountEntry entry = entries.get(key);
                if (entry == null) {
                    entry = new AccountEntry(calendar.accountType, calendar.accountName,
                            calendar.accountLabel);
                    entries.put(key, entry);
                    List<AccountEntry> group = accountsByLabel.get(calendar.accountLabel);
                    if (group == null) {
                        group = new ArrayList<AccountEntry>();
                        accountsByLabel.put(calendar.accountLabel, group);
                    }
                    group.add(entry);
                    if (AccountUtils.isCloudAccountType(calendar.accountType)) {
                        cloudAccount = entry;
                    } else if (!AccountUtils.isLocalCalendarType(calendar.accountType)) {
                        HashMap named = (HashMap) importable.get(calendar.accountLabel);
                        if (named == null) {
                            named = new HashMap();
                            importable.put(calendar.accountLabel, named);
                        }
                        named.put(calendar.accountName, entry);
                    }
                }
                entry.addCalendar(calendar);
                if (entry == cloudAccount
                        && (cloudCalendar == null || "1".equals(calendar.sync5))) {
                    cloudCalendar = calendar;
                }
            }
        }
        for (AccountEntry entry : entries.values()) {
            entry.selected = areAllCalendarsChecked(entry);
            entry.visible = true;
        }
        currentAccount = cloudAccount;
        selectedAccount = cloudCalendar;
        accountMap = importable;
    }

    public void setListener(CalendarListListener listener) {
        this.listener = listener;
    }

    public void setSelectListener(CalendarSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /** Turns on select mode, with this calendar checked. */
    public void setSelectedId(long id) {
        selectedId = id;
        selectMode = true;
    }

    public void setContainer(ViewGroup container) {
        bindToLayout(container);
    }

    /** Replaces the container's children with the account groups. */
    public void bindToLayout(ViewGroup container) {
        container.removeAllViews();
        checkAllBox = null;
        for (List<AccountEntry> group : accountsByLabel.values()) {
            for (AccountEntry entry : group) {
                container.addView(buildAccountItem(container, entry));
            }
        }
        if (!selectMode) {
            View addView = inflater.inflate(R.layout.calendar_list_add_item, container, false);
            addView.setOnClickListener(new ToggleListener(this));
            container.addView(addView);
        }
    }

    private LinearLayout buildAccountItem(ViewGroup container, AccountEntry entry) {
        LinearLayout accountItem = new LinearLayout(context);
        accountItem.setOrientation(LinearLayout.VERTICAL);
        accountItem.setTag(entry);

        LinearLayout accountRow = (LinearLayout) inflater.inflate(
                R.layout.calendar_list_account_item, accountItem, false);
        ((TextView) accountRow.findViewById(R.id.title)).setText(entry.displayName);
        TextView subtitle = (TextView) accountRow.findViewById(R.id.content);
        subtitle.setText(AccountUtils.isLocalCalendarType(entry.accountType) ? ""
                : entry.accountName);
        CheckBox accountBox = (CheckBox) accountRow.findViewById(R.id.select);
        if (selectMode) {
            accountBox.setVisibility(View.GONE);
        } else {
            accountBox.setChecked(entry.selected);
            accountBox.setOnClickListener(new AccountExpandClickListener(this, entry, accountRow));
            accountRow.setOnClickListener(new GroupClickListener(this, entry));
        }
        accountItem.addView(accountRow);

        for (Object item : entry.calendars) {
            CalendarInfo calendar = (CalendarInfo) item;
            LinearLayout calendarRow = (LinearLayout) inflater.inflate(
                    R.layout.calendar_list_calendar_item, accountItem, false);
            ((ImageView) calendarRow.findViewById(R.id.color))
                    .setImageResource(CalendarColors.getColorChipResource(calendar.color));
            ((TextView) calendarRow.findViewById(R.id.title)).setText(calendar.getLabel(context));
            CheckBox box = (CheckBox) calendarRow.findViewById(R.id.select);
            if (selectMode) {
                box.setChecked(calendar.id == selectedId);
                if (calendar.id == selectedId) {
                    checkAllBox = box;
                }
                View.OnClickListener select =
                        new CalendarCheckBoxClickListener(this, calendar, box);
                box.setOnClickListener(select);
                calendarRow.setOnClickListener(select);
            } else {
                box.setChecked(calendar.visible);
                box.setOnClickListener(new CollapseClickListener(this, calendar, calendarRow));
                calendarRow.setOnClickListener(
                        new ExpandClickListener(this, calendar, calendarRow));
            }
            accountItem.addView(calendarRow);
        }
        return accountItem;
    }

    public boolean areAllCalendarsChecked(AccountEntry entry) {
        for (Object calendar : entry.calendars) {
            if (!((CalendarInfo) calendar).visible) {
                return false;
            }
        }
        return true;
    }

    /** The number of calendars in cloud accounts. */
    public int getCloudCalendarCount() {
        int count = 0;
        for (AccountEntry entry : allAccounts()) {
            if (AccountUtils.isCloudAccountType(entry.accountType)) {
                count += entry.calendars.size();
            }
        }
        return count;
    }

    /**
     * The ids of the calendars other calendars can be imported from (getAccountMap), as a list
     * for an IN clause: "(3,4)", or "()" when there are none.
     */
    public String getAccountKey() {
        StringBuilder key = new StringBuilder("(");
        for (Object named : accountMap.values()) {
            for (Object entry : ((HashMap) named).values()) {
                for (Object calendar : ((AccountEntry) entry).calendars) {
                    if (key.length() > 1) {
                        key.append(',');
                    }
                    key.append(((CalendarInfo) calendar).id);
                }
            }
        }
        return key.append(')').toString();
    }

    public boolean hasSyncableAccount() {
        return !syncableAccounts().isEmpty();
    }

    /**
     * Syncs the listed accounts that sync calendars, through AccountSyncManager (which tells its
     * listeners). False when there is none.
     */
    public boolean requestSync() {
        List<Account> accounts = syncableAccounts();
        if (accounts.isEmpty()) {
            return false;
        }
        AccountSyncManager.getInstance(context).onSync(accounts);
        return true;
    }

    private List<Account> syncableAccounts() {
        List<Account> accounts = new ArrayList<Account>();
        for (AccountEntry entry : allAccounts()) {
            if (!AccountUtils.isLocalCalendarType(entry.accountType) && entry.accountName != null) {
                Account account = new Account(entry.accountName, entry.accountType);
                if (AccountUtils.isSyncable(account)) {
                    accounts.add(account);
                }
            }
        }
        return accounts;
    }

    private List<AccountEntry> allAccounts() {
        List<AccountEntry> accounts = new ArrayList<AccountEntry>();
        for (List<AccountEntry> group : accountsByLabel.values()) {
            accounts.addAll(group);
        }
        return accounts;
    }
}
