/*
 * Lists the writable calendars, grouped under account labels, and returns the chosen calendar's
 * id, account type and owner account to the caller. loadCalendarEntries flattens the groups into
 * entries: a (label, null) header is followed by one (null, info) pair per calendar, and the
 * groups are sorted by label. The calendar named by the original_ID extra is left out. When the
 * has_lunar_rrule_event extra is set, only local or cloud accounts are listed and a hint footer is
 * added. The done action reads selectedId and the entry at selectedIndex to build the result.
 */
package com.android.calendar.setting;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.android.calendar.CalendarBaseActivity;
import com.android.calendar.account.AccountUtils;
import com.android.calendar.account.CalendarInfo;
import com.android.calendar.account.CalendarNameFormatter;
import com.android.calendar.widget.CalendarInfoAdapter;
import com.android.calendar.widget.TitleBarUtils;
import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ChooseCalendarActivity extends CalendarBaseActivity  implements View.OnClickListener{

    ListView listView;
    CalendarInfoAdapter calendarAdapter;
    /**
     * Position in entries of the chosen calendar. Index 0 is always a group header whenever any
     * calendar is listed.
     */
    int selectedIndex;
    List<Pair<String, CalendarInfo>> entries;
    /**
     * Stays -1 until loadCalendarEntries finds an entry at selectedIndex, and -1 is what gets
     * returned when nothing is listed.
     */
    long selectedId = -1;
    private boolean hasLunarRrule;

    public ChooseCalendarActivity() {
        // The list is created once here and cleared and refilled on each load, so the adapter
        // built in onResume sees the current rows.
        entries = new ArrayList<Pair<String, CalendarInfo>>();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_sub_setting_activity);
        listView = (ListView) findViewById(R.id.listView);
        listView.setBackgroundColor(getResources().getColor(
                android.R.color.white));
        listView.setDivider(getResources().getDrawable(
                R.drawable.cal_accoount_line));
        listView.setVerticalScrollBarEnabled(false);
        listView.setVerticalFadingEdgeEnabled(true);
        listView.setFadingEdgeLength(getResources().getDimensionPixelOffset(
                R.dimen.calendar_picker_listview_fading_lentgh));
        // When true, only calendars that pass AccountUtils.isLocalOrCloudAccount are listed, and a
        // hint footer is added.
        hasLunarRrule = getIntent().getBooleanExtra("has_lunar_rrule_event",
                false);
        if (hasLunarRrule) {
            View hintLayout = LayoutInflater.from(this).inflate(
                    R.layout.choose_calendar_list_footer, null);
            listView.addFooterView(hintLayout, null, false);
        }
        TitleBarUtils.createTitleBar(this, getString(R.string.cancel),
                getString(R.string.choose_calendar), getString(R.string.save_label),
                this);

        // 1 points at the first calendar under the first header, making that calendar the default
        // choice.
        selectedIndex = 1;
    }

    protected void onResume() {
        super.onResume();
        // Entries are rebuilt on every resume, and the adapter is recreated with the current
        // selectedIndex so the choice carries over.
        loadCalendarEntries();
        calendarAdapter = new CalendarInfoAdapter(this, entries, selectedIndex);
        listView.setAdapter(calendarAdapter);
        calendarAdapter.setOnItemClickListener(new ChooseCalendarItemClickListener(this));
    }

    private void loadCalendarEntries() {
        entries.clear();
        Cursor cursor = CalendarInfo.queryWritableCalendars(this);
        // A TreeMap orders the groups by their label string, so headers appear alphabetically.
        Map<String, List<CalendarInfo>> calendarsToShow = new TreeMap<String, List<CalendarInfo>>();

        // The caller's current calendar is skipped, so it is never offered as a target.
        long originalID = getIntent().getLongExtra("original_ID", -1);

        try {
            CalendarInfo calendarInfo;
            while (cursor.moveToNext()) {
                if (cursor.getLong(cursor
                        .getColumnIndexOrThrow("_id")) == originalID) {
                    continue;
                }
                if (hasLunarRrule) {
                    if (!AccountUtils.isLocalOrCloudAccount(cursor.getString(cursor
                            .getColumnIndexOrThrow("account_type")), cursor.getString(cursor
                            .getColumnIndexOrThrow("account_name")))) {
                        continue;
                    }
                }
                calendarInfo = new CalendarInfo(this, cursor);
                // A non-empty subtitle is appended after " : ", so a label "Local" with subtitle
                // "Work" makes the group "Local : Work". An empty subtitle adds nothing.
                String accountShownName = CalendarNameFormatter.getSubtitle(
                        calendarInfo.accountType, calendarInfo.accountName, calendarInfo.rawDisplayName);
                if (!TextUtils.isEmpty(accountShownName)) {
                    accountShownName = " : " + accountShownName;
                }
                String group = CalendarNameFormatter.getAccountLabel(this,
                        calendarInfo.accountType, calendarInfo.accountName)
                        + accountShownName;
                // Looks up the group's list, creating and storing it on the first calendar seen
                // for that label.
                List<CalendarInfo> calendars = calendarsToShow.get(group);
                if (calendars == null) {
                    calendars = new ArrayList<CalendarInfo>();
                    calendarsToShow.put(group, calendars);
                }
                calendars.add(calendarInfo);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Set<Map.Entry<String, List<CalendarInfo>>> typeSet = calendarsToShow
                .entrySet();
        // Flattens each group into one header pair followed by its calendars, in the order given
        // by the TreeMap.
        for (Map.Entry<String, List<CalendarInfo>> entry : typeSet) {
            CalendarInfo info = null;
            entries.add(new Pair<String, CalendarInfo>(entry.getKey(), info));
            for (CalendarInfo calendarInfo : entry.getValue()) {
                entries.add(new Pair<String, CalendarInfo>(null, calendarInfo));
            }
        }

        // Runs only while nothing is chosen yet. Example: entries [header, calA, calB] has size 3
        // > 1, so selectedId becomes calA.id. With no calendars the list is empty and selectedId
        // stays -1.
        if (selectedId == -1 && entries.size() > selectedIndex) {
            selectedId = entries.get(selectedIndex).second.id;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.action_done:
                Intent intent = new Intent();
                // selectedId and the entry at selectedIndex supply the returned fields; -1 when no
                // calendar is listed.
                intent.putExtra("selected_ID", selectedId);
                // The account fields are added only when a calendar was chosen, which avoids
                // indexing into an empty list.
                if (selectedId != -1) {
                    intent.putExtra("selected_account_type",
                            entries.get(selectedIndex).second.accountType);
                    intent.putExtra("selected_owner_account",
                            entries.get(selectedIndex).second.ownerAccount);
                }
                setResult(RESULT_OK, intent);

                finish();
                break;
            default:
                break;
        }
    }
}
