/*
 * Lets the user choose the default calendar from the writable calendars and hands the choice back
 * as the activity result. onCreate resolves the starting id from the intent, or from the default
 * calendar, and closes if there is none. It then registers an account listener and posts
 * refreshTask. loadCalendars copies the calendar query into a CalendarListAdapter drawn into
 * linearlayout, with this activity as its select listener. Picking a different calendar returns
 * RESULT_OK with its name, id and identity URI; picking the current one again, back, and cancel
 * return RESULT_CANCELED.
 */
package com.android.calendar.setting;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.android.calendar.CalendarBaseActivity;
import com.android.calendar.CalendarUtils;
import com.android.calendar.account.CalendarIdentity;
import com.android.calendar.account.CalendarInfo;
import com.android.calendar.account.CalendarListAdapter;
import com.android.calendar.account.CalendarSelectListener;
import com.android.calendar.widget.TitleBarUtils;
import com.draberen.calendar.R;
import com.draberen.common.accounts.SmartisanAccountListener;
import com.draberen.common.accounts.SmartisanAccountManager;

import java.util.HashMap;
import java.util.Map;

public class SelectCalendarActivity extends CalendarBaseActivity implements
        DialogInterface.OnCancelListener, DialogInterface.OnClickListener,
        View.OnClickListener, CalendarSelectListener {

    private static HashMap accountCache = new HashMap();

    private CalendarListAdapter cursorAdapter;

    private ContentResolver resolver = null;

    SharedPreferences prefs;

    /**
     * Id of the checked calendar; -1 only until onCreate resolves it.
     */
    long selectedCalendarId;

    public Map calendarMap = new HashMap();

    final Handler handler = new Handler();
    /**
     * Registered in onCreate and removed in onDestroy.
     */
    private SmartisanAccountListener accountListener = new SelectCalendarAccountListener(this);

    /**
     * Created once per instance, so each activity uses a handler bound to itself.
     */
    private SelectCalendarQueryHandler calendarAdapter;

    /**
     * Posted rather than run directly, so it runs on the main thread after onCreate has returned.
     */
    Runnable refreshTask = new SelectCalendarReloadTask(this);

    private final View.OnClickListener itemClickListener = new SelectCalendarItemClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("com.android.calendar_preferences",
                MODE_PRIVATE);
        setContentView(R.layout.basic_scrollview);
        selectedCalendarId = getIntent().getLongExtra("select_calendar_id", -1);
        // -1 means the caller sent no id, so the default calendar is used.
        if (selectedCalendarId == -1) {
            CalendarInfo calendar =
                    CalendarInfo.getDefaultCalendar(this);
            if (calendar == null) {
                finish();
                // Returning here skips the title bar, the listener and the refresh for a screen
                // that is closing.
                return;
            }
            selectedCalendarId = calendar.id;
        }
        TitleBarUtils.createTitleBar(this,
                getString(R.string.calendar_default),
                new SelectCalendarButtonListener(this));
        SmartisanAccountManager.getInstance(this).addListener(accountListener);
        handler.post(refreshTask);
    }

    public void loadCalendars() {
        // The query result is copied, and the original is closed in finally even if copying
        // throws; the copy is handed to startManagingCursor so its lifetime follows the activity.
        Cursor tempCursor = queryCalendars();
        Cursor calendarCursor;
        try {
            calendarCursor =
                    CalendarUtils.copyCursor(tempCursor);
        } finally {
            if (tempCursor != null) {
                tempCursor.close();
            }
        }
        startManagingCursor(calendarCursor);
        cursorAdapter = new CalendarListAdapter(this);
        cursorAdapter.setCursor(calendarCursor);
        // Marks the current calendar so its checkbox starts checked.
        cursorAdapter.setSelectedId(selectedCalendarId);
        cursorAdapter.setContainer((ViewGroup)
                findViewById(R.id.linearlayout));
        cursorAdapter.setSelectListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SmartisanAccountManager.getInstance(this).removeListener(accountListener);
    }

    private Cursor queryCalendars() {
        resolver = getContentResolver();
        Cursor calendarCursor = CalendarInfo.queryWritableCalendars(this);
        // Created once and reused on later loads.
        if (calendarAdapter == null) {
            calendarAdapter = new SelectCalendarQueryHandler(this, resolver);
        }
        return calendarCursor;
    }

    /**
     * Only cancel is handled; it returns true for any id.
     */
    final boolean onMenuAction(int itemId) {
        switch (itemId) {
            case R.id.action_cancel:
                finishWithCancel();
                break;
        }
        return true;
    }

    final void finishWithCancel() {
        setResult(Activity.RESULT_CANCELED, getIntent());
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the choice across recreation; onRestoreInstanceState overwrites the id that
        // onCreate worked out.
        outState.putLong("default_calendar_id", selectedCalendarId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        selectedCalendarId = savedState.getLong("default_calendar_id");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED, getIntent());
        super.onBackPressed();
    }

    @Override
    public void onCalendarSelect(CalendarInfo calendar, CheckBox box,
            CheckBox preBox) {
        Intent intent = new Intent();
        // Tapping the calendar that is already chosen returns RESULT_CANCELED with an empty
        // intent.
        if (selectedCalendarId == calendar.id) {
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        } else {
            selectedCalendarId = calendar.id;
            String name = calendar.getDisplayTitle();
            // Updates both checkboxes directly, because the screen closes right after without a
            // reload.
            box.setChecked(true);
            if (preBox != null) {
                preBox.setChecked(false);
            }
            intent.putExtra("default_calendar", name);
            intent.putExtra("default_calendar_id", selectedCalendarId);
            // Besides the name and id, the calendar's identity is returned as a URI string.
            intent.putExtra("key_calendar_identity",
                    new CalendarIdentity(calendar).toUri().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
