package com.android.calendar;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.android.calendar.agenda.NoSearchEventFragment;
import com.android.calendar.setting.CalendarSettingsActivity;
import com.android.calendar.event.EditEventActivity;
import com.android.calendar.month.MonthByWeekFragment;
import com.android.calendar.time.ZonedTime;
import com.draberen.calendar.R;

import java.util.Formatter;
import java.util.Locale;

/**
 * The launcher: the title bar over the calendar views, the month view (MonthByWeekFragment) by
 * default, the agenda (NoSearchEventFragment) by the title bar's view button; a GO_TO of the day
 * view type opens that day's DayFragment, and back the month again. The title bar's + opens the
 * edit screen for a new event. Asks for the user's consent first when it was refused before
 * (GrantDialogs).
 */
public class AllInOneActivity extends CalendarBaseActivity implements EventHandler, GrantListener {

    private static final int HANDLER_KEY = 0;
    private static final long EVENT_UPDATE_TITLE = 32768L;

    /** The time zone the views show. */
    String mTimeZone;
    final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Runs when the home time zone changes. */
    final Runnable mHomeTimeUpdater = new TimeZoneUpdateRunnable(this);
    /** Runs at midnight in mTimeZone: today has changed. */
    final Runnable mTimeChangesUpdater = new Runnable() {
        @Override
        public void run() {
            updateTitle(mController.getTime());
            CalendarUtils.setTimeChangesUpdater(mHandler, this, mTimeZone);
        }
    };

    private CalendarController mController;
    private TextView mTitleView;
    private DayFragment mDayFragment;
    private TextView mViewButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_in_one);
        mController = CalendarController.getInstance(this);
        mController.registerEventHandler(HANDLER_KEY, this);
        mTitleView = (TextView) findViewById(R.id.main_title);
        mViewButton = (TextView) findViewById(R.id.view_button);
        setMainView(CalendarController.VIEW_MONTH);
        mViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMainView(mController.getViewType() == CalendarController.VIEW_AGENDA
                        ? CalendarController.VIEW_MONTH : CalendarController.VIEW_AGENDA);
            }
        });
        findViewById(R.id.today_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToToday();
            }
        });
        findViewById(R.id.new_event_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarUtils.startActivitySafely(AllInOneActivity.this,
                        EditEventActivity.insertIntent(AllInOneActivity.this, mController.getTime()));
            }
        });
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AllInOneActivity.this, SearchActivity.class));
            }
        });
        findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AllInOneActivity.this, CalendarSettingsActivity.class));
            }
        });
        mTimeZone = CalendarUtils.getTimeZone(this, mHomeTimeUpdater);
        updateTitle(mController.getTime());

        AlertDialog grantDialog = GrantDialogs.getGrantDialog(this, this);
        if (grantDialog != null) {
            grantDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CalendarUtils.setTimeChangesUpdater(mHandler, mTimeChangesUpdater, mTimeZone);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CalendarUtils.cancelRefresh(mHandler, mTimeChangesUpdater);
    }

    @Override
    public void onBackPressed() {
        if (mDayFragment == null) {
            super.onBackPressed();
        } else if (mDayFragment.doBackPress()) {
            mDayFragment = null;
            getFragmentManager().popBackStackImmediate();
            mController.registerEventHandler(R.id.main_pane,
                    (EventHandler) getFragmentManager().findFragmentById(R.id.main_pane));
        }
    }

    @Override
    protected void onDestroy() {
        mController.deregisterAllEventHandlers();
        CalendarController.removeInstance(this);
        super.onDestroy();
    }

    /**
     * Shows the view of the type (VIEW_*) in the main pane, which then hears the controller's
     * events; the title bar's view button offers the other one.
     */
    void setMainView(int viewType) {
        Fragment view;
        if (viewType == CalendarController.VIEW_AGENDA) {
            view = new NoSearchEventFragment(mController.getTime(), null);
            mViewButton.setText(R.string.month_view);
        } else {
            view = new MonthByWeekFragment();
            mViewButton.setText(R.string.agenda_view);
        }
        getFragmentManager().beginTransaction().replace(R.id.main_pane, view).commit();
        mController.registerEventHandler(R.id.main_pane, (EventHandler) view);
        mController.setViewType(viewType);
    }

    private void goToToday() {
        EventInfo today = new EventInfo();
        today.eventType = CalendarController.EVENT_GO_TO;
        today.time = new ZonedTime(mTimeZone);
        today.time.setToNow();
        mController.sendEvent(this, today);
        // The agenda hears no GO_TO: it is shown anew from today.
        if (mDayFragment == null && mController.getViewType() == CalendarController.VIEW_AGENDA) {
            setMainView(CalendarController.VIEW_AGENDA);
        }
    }

    /** The month and year of millis, in the views' time zone. */
    private void updateTitle(long millis) {
        Formatter formatter = new Formatter(new StringBuilder(), Locale.getDefault());
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY
                | DateUtils.FORMAT_SHOW_YEAR;
        mTitleView.setText(DateUtils.formatDateRange(this, formatter, millis, millis, flags,
                mTimeZone).toString());
    }

    @Override
    public long getSupportedEventTypes() {
        return CalendarController.EVENT_GO_TO | EVENT_UPDATE_TITLE;
    }

    @Override
    public void handleEvent(EventInfo event) {
        if (event.eventType == EVENT_UPDATE_TITLE) {
            mTitleView.setText(event.title);
        } else if (event.viewType == CalendarController.VIEW_DAY && mDayFragment == null) {
            // The day view takes the main pane's events; the month waits behind it.
            mDayFragment = new DayFragment(event.time.toMillis(true));
            getFragmentManager().beginTransaction().replace(R.id.main_pane, mDayFragment)
                    .addToBackStack(null).commit();
            mController.registerEventHandler(R.id.main_pane, mDayFragment);
        } else if (event.time != null) {
            updateTitle(event.time.toMillis(true));
        }
    }

    @Override
    public void agreeGrant() {
    }

    /** The app is not used without the user's consent. */
    @Override
    public void disagreeGrant() {
        finish();
    }
}
