/*
 * Lets the user pick a reminder in one of three modes, read from the intent extra
 * "selected_position". Mode 2 shows a plain list of timed reminders and closes as soon as one is
 * tapped. Mode 0 shows that list under a header with five all-day choices and a time of day. Mode
 * 1 shows only the all-day choices and time. loadIntent turns the extras into selectedIndex,
 * allDayIndex and offsetMinutes, onCreate builds the views, and onResume draws the time label and
 * check marks; clicks and the time picker change those fields, and saveResult packs them into the
 * result intent.
 */
package com.android.calendar.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.calendar.CalendarBaseActivity;
import com.android.calendar.CalendarUtils;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.event.EventViewUtils;
import com.android.calendar.widget.SmartisanTimePicker1Day;
import com.android.calendar.widget.TimePickerDialog;
import com.android.calendar.widget.TimeSetListener;
import com.android.calendar.widget.TitleBarUtils;
import com.draberen.calendar.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class EventReminderSelectActivity extends CalendarBaseActivity implements View.OnClickListener,
        OnItemSelectedListener, TimeSetListener {

    /**
     * Position of the chosen timed reminder in reminderValues and labels; stays -1 when the
     * incoming value is not found.
     */
    protected int selectedIndex = -1;

    /**
     * 0 means timed list plus all-day header, 1 means all-day controls only, and 2 means plain
     * timed list; other values fall through to the mode 2 branches.
     */
    protected int mode = 0;

    protected String title;

    protected ListView listView;

    protected SubSettingAdapter adapter;

    private ArrayList reminderValues;

    protected ArrayList labels;

    /**
     * Index 0 to 4 into allDayValues and markViews, matching the five all-day rows handled in
     * onClick.
     */
    protected int allDayIndex = -1;

    /**
     * Time of day for all-day reminders, in minutes after midnight; for example 540 is 9:00 and is
     * split back into 9 and 0 for display.
     */
    protected int offsetMinutes = -1;

    private TextView reminderText;

    private View remindersRows;

    private View allNoneView;

    private View allHappenDayView;

    private View allOneDayBeforeView;

    private View allTwoDayBeforeView;

    private View allOneWeekBeforeView;

    private String timeZoneId;

    SharedPreferences preferences;

    /**
     * Filled in onCreate before loadIntent runs, because modes 0 and 1 read it while parsing the
     * intent.
     */
    ArrayList allDayValues;

    /**
     * One check mark per all-day option, in the same order as the indexes passed to updateMarks.
     */
    private final int[] markViews = {
            R.id.mark_view_0,
            R.id.mark_view_1,
            R.id.mark_view_2,
            R.id.mark_view_3,
            R.id.mark_view_4
    };

    protected final View.OnClickListener clickListener = new EventReminderSelectClickListener(this);

    public void loadIntent(Intent intent) {
        mode = intent.getIntExtra("selected_position", 0);
        title = getString(intent.getIntExtra("title", -1));
        // Falls back to -2880 when the caller sends no reminder_minutes extra.
        int reminder = intent.getIntExtra("reminder_minutes", -2880);
        reminderValues = CalendarUtils.getIntegerList(getResources(),
                R.array.reminder_minutes_values);
        labels =
                CalendarUtils.getStringList(getResources(),
                        R.array.reminder_minutes_labels);
        if (mode == 2) {
            // Mode 2 passes the incoming value and both lists to addReminderSorted before looking
            // up its position.
            EventViewUtils.addReminderSorted(this, reminderValues, labels, reminder);
            selectedIndex = reminderValues.indexOf(reminder);
        } else if (mode == 0) {
            int allDay = intent.getIntExtra("all_day_base_time", -1);
            // Stays -1 when the sent base time is not one of allDayValues.
            allDayIndex = allDayValues.indexOf(allDay);
            // Defaults to 540 minutes, which is 9:00.
            offsetMinutes = intent.getIntExtra("allday_offset_time", 9 * 60);
            selectedIndex = reminderValues.indexOf(intent.getIntExtra("not_all_day_time", -2880));
        } else if (mode == 1) {
            // Mode 1 receives one minutes value and splits it into a bucket index and a time of
            // day.
            allDayIndex = indexForMinutes(reminder);
            offsetMinutes = offsetFor(allDayIndex, reminder);
        }
    }

    // Maps reminder minutes to the index of the matching all-day reminder option.
    public int indexForMinutes(int minutes) {
        // Each bucket covers the values above the previous entry up to and including the next one,
        // so a value equal to allDayValues.get(1) gives 1 and one more than that gives 2; anything
        // above the fourth entry gives 4. This only works if the first four entries are in
        // ascending order.
        if (minutes <= ((Integer) allDayValues.get(0))) {
            return 0;
        } else if (minutes > ((Integer) allDayValues.get(0))
                && minutes <= ((Integer) allDayValues.get(1))) {
            return 1;
        } else if (minutes > ((Integer) allDayValues.get(1))
                && minutes <= ((Integer) allDayValues.get(2))) {
            return 2;
        } else if (minutes > ((Integer) allDayValues.get(2))
                && minutes <= ((Integer) allDayValues.get(3))) {
            return 3;
        }
        return 4;
    }

    /**
     * This is the inverse of saveResult's mode 1 sum: for a base B and minutes B - 540 it returns
     * 540 (9:00). Index 0 has no base to subtract from, so the stored preference is used instead,
     * with 540 as its default.
     */
    public int offsetFor(int index, int minutes) {
        if (index == 0) {
            return preferences.getInt("key_all_day_reminder_offset_time", 9 * 60);
        } else {
            return ((Integer) allDayValues.get(index)) - minutes;
        }
    }

    /**
     * Mode 2 has nothing more to choose, so it saves and closes right away; in mode 0 the choice
     * is only kept until back is pressed.
     */
    @Override
    public void onItemSelected(int index) {
        selectedIndex = index;
        // Redraws the visible rows so the selection mark moves to the new index.
        listView.invalidateViews();
        if (mode == 2) {
            saveResult();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both preferences and allDayValues must be set before loadIntent, since offsetFor reads
        // the former and modes 0 and 1 read the latter.
        preferences = GeneralPreferences.getInstance(this);
        allDayValues =
                CalendarUtils.getIntegerList(getResources(),
                        R.array.all_day_reminder_minutes_values);
        loadIntent(getIntent());
        if (mode == 1) {
            // Mode 1 uses a fixed layout and hides its two type sections, leaving only the all-day
            // rows and the time row.
            setContentView(R.layout.reminder_basic_content);
            findViewById(R.id.all_day_type).setVisibility(View.GONE);
            findViewById(R.id.de_all_day_type).setVisibility(View.GONE);
            reminderText = (TextView) findViewById(R.id.reminder_textview);
            remindersRows = findViewById(R.id.reminders_rows);
            allNoneView = findViewById(R.id.all_none);
            allHappenDayView = findViewById(R.id.all_happen_day);
            allOneDayBeforeView = findViewById(R.id.all_1_day_before);
            allTwoDayBeforeView = findViewById(R.id.all_2_day_before);
            allOneWeekBeforeView = findViewById(R.id.all_1_week_before);
            remindersRows.setOnClickListener(this);
            allNoneView.setOnClickListener(this);
            allHappenDayView.setOnClickListener(this);
            allOneDayBeforeView.setOnClickListener(this);
            allTwoDayBeforeView.setOnClickListener(this);
            allOneWeekBeforeView.setOnClickListener(this);
        } else {
            setContentView(R.layout.calendar_sub_setting_activity);
            listView = (ListView) findViewById(R.id.listView);
            View header = null;
            // In mode 0 the all-day controls live in the list header, so they are looked up
            // through the header view and not the activity.
            if (mode == 2) {
                header = LayoutInflater.from(this).inflate(R.layout.sub_setting_list_header, null);
            } else {
                header = LayoutInflater.from(this).inflate(
                        R.layout.reminder_allday_setting_list, null);
                reminderText = (TextView) header.findViewById(R.id.reminder_textview);
                remindersRows = header.findViewById(R.id.reminders_rows);
                allNoneView = header.findViewById(R.id.all_none);
                allHappenDayView = header.findViewById(R.id.all_happen_day);
                allOneDayBeforeView = header.findViewById(R.id.all_1_day_before);
                allTwoDayBeforeView = header.findViewById(R.id.all_2_day_before);
                allOneWeekBeforeView = header.findViewById(R.id.all_1_week_before);
                remindersRows.setOnClickListener(this);
                allNoneView.setOnClickListener(this);
                allHappenDayView.setOnClickListener(this);
                allOneDayBeforeView.setOnClickListener(this);
                allTwoDayBeforeView.setOnClickListener(this);
                allOneWeekBeforeView.setOnClickListener(this);
            }
            View footer = LayoutInflater.from(this).inflate(R.layout.sub_setting_list_footer, null);
            // Passing false makes the header and footer rows unselectable.
            listView.addHeaderView(header, null, false);
            listView.addFooterView(footer, null, false);
            listView.setDivider(null);
            // The adapter receives selectedIndex so the current choice is marked when the list
            // first appears.
            adapter = new SubSettingAdapter(this, labels, selectedIndex);
            adapter.setOnItemSelectedListener(this);
            listView.setAdapter(adapter);
        }
        // Stored for formatTime, which renders the offset in this zone.
        timeZoneId = CalendarUtils.getTimeZone(this, null);
        TitleBarUtils.createTitleBar(this, title, clickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mode 2 never looks up reminderText or the mark views, so it skips this step.
        if (mode == 1 || mode == 0) {
            formatTime(reminderText, offsetMinutes / 60, offsetMinutes % 60);
            updateMarks(allDayIndex);
        }
    }

    @Override
    public void onBackPressed() {
        saveResult();
        super.onBackPressed();
    }

    /**
     * Expects selectedIndex, and in mode 0 also allDayIndex, to point into their lists. Mode 0
     * returns its three values separately, mode 1 folds them into a single minutes value, and mode
     * 2 returns only the chosen timed reminder.
     */
    public void saveResult() {
        Intent data = new Intent();
        if (mode == 0) {
            data.putExtra("not_all_day_time", (Serializable) reminderValues.get(selectedIndex));
            data.putExtra("all_day_base_time", (Serializable) allDayValues.get(allDayIndex));
            data.putExtra("allday_offset_time", offsetMinutes);
        } else if (mode == 1) {
            int result = 0;
            // Option 0 ignores the time of day; any other option returns its base minus the
            // offset, so an offset of 540 gives base - 540.
            if (allDayIndex == 0) {
                result = (Integer) allDayValues.get(0);
            } else {
                result = ((Integer) allDayValues.get(allDayIndex)) - offsetMinutes;
            }
            data.putExtra("reminder_minutes", result);
        } else {
            data.putExtra("reminder_minutes", (Serializable) reminderValues.get(selectedIndex));
        }
        setResult(Activity.RESULT_OK, data);
    }

    private void formatTime(TextView view, int hourOfDay, int minute) {
        // Takes the current date in timeZoneId and replaces its time of day with the given hour
        // and minute, with seconds cleared, so only the clock part matters.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long timeMillis = calendar.getTimeInMillis();
        int flags = DateUtils.FORMAT_SHOW_TIME;
        // Follows the device's 12/24-hour setting.
        if (DateFormat.is24HourFormat(this)) {
            flags |= DateUtils.FORMAT_24HOUR;
        }
        String timeText;
        // Format in the calendar's time zone by temporarily swapping the default one.
        synchronized (TimeZone.class) {
            // The lock on TimeZone.class keeps other code that locks the same class from seeing
            // the swapped default, and setDefault(null) afterwards goes back to the system default
            // zone.
            TimeZone.setDefault(TimeZone.getTimeZone(timeZoneId));
            timeText = DateUtils.formatDateTime(this, timeMillis, flags);
            TimeZone.setDefault(null);
        }
        view.setText(timeText);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reminders_rows:
                // The picker opens at the current offset, for example 570 opens at 9:30.
                new TimePickerDialog(this, this, offsetMinutes / 60, offsetMinutes % 60,
                        DateFormat.is24HourFormat(this)).show();
                break;
            case R.id.all_none:
                // Each option row stores its index and moves the check mark; the result is written
                // only when saveResult runs.
                setAllDayIndex(0);
                updateMarks(0);
                break;
            case R.id.all_happen_day:
                setAllDayIndex(1);
                updateMarks(1);
                break;
            case R.id.all_1_day_before:
                setAllDayIndex(2);
                updateMarks(2);
                break;
            case R.id.all_2_day_before:
                setAllDayIndex(3);
                updateMarks(3);
                break;
            case R.id.all_1_week_before:
                setAllDayIndex(4);
                updateMarks(4);
                break;
        }
    }

    /**
     * Shows only the mark for index. Option 0 does not use the time of day (see saveResult), so
     * the time row and its arrow are disabled while it is chosen.
     */
    public void updateMarks(int index) {
        for (int i = 0; i < 5; i++) {
            if (i == index) {
                findViewById(markViews[i]).setVisibility(View.VISIBLE);
            } else {
                findViewById(markViews[i]).setVisibility(View.INVISIBLE);
            }
        }
        boolean enable = index != 0;
        remindersRows.setEnabled(enable);
        remindersRows.findViewById(R.id.item_arrow).setEnabled(enable);
    }

    public void setAllDayIndex(int index) {
        allDayIndex = index;
    }

    public void setOffset(int hour, int minute) {
        // For example 9:30 becomes 570.
        offsetMinutes = hour * 60 + minute;
    }

    @Override
    public void onTimeSet(SmartisanTimePicker1Day view, int hourOfDay, int minute) {
        setOffset(hourOfDay, minute);
        formatTime(reminderText, hourOfDay, minute);
    }
}
