/*
 * Shows one day at a time in an EventDragLayer switcher that holds two DayView pages, and moves
 * between days by sliding them. The selected day is kept in mSelectedDay. goTo measures the
 * Julian-day distance from the visible day to the target, then runSwitchAnimation walks through at
 * most three days, one showNext per call, decrementing restAnimCount each time. Only the final
 * step loads events. Lifecycle callbacks start and stop the EventLoader, register the weather and
 * holiday listeners, and refresh both pages. updateTitle sends the formatted date through the
 * CalendarController and fills the lunar line. Controller events reach goTo, eventsChanged or a
 * delayed handler message through handleEvent.
 */
package com.android.calendar;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.calendar.config.WeatherInfoHelper;
import com.android.calendar.config.WeatherObserver;
import com.android.calendar.config.WeatherUtils;
import com.android.calendar.dateparse.AnimationHelper;
import com.android.calendar.dateparse.LunarCalendar;
import com.android.calendar.dateparse.LunarHelper;
import com.android.calendar.dateparse.WeekPosition;
import com.android.calendar.dateparse.WeekUtils;
import com.android.calendar.holiday.HolidayCache;
import com.android.calendar.holiday.OnHolidaysUpdatedListener;
import com.android.calendar.time.ZonedTime;
import com.draberen.calendar.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class DayFragment extends Fragment implements ViewSwitcher.ViewFactory,
        EventHandler, Observer, OnHolidaysUpdatedListener {
    /**
     * Serves as the view id of every DayView built in makeView, and as the Handler message code
     * for the delayed page change queued in handleEvent.
     */
    private static final int VIEW_ID = 1;
    private static boolean DEBUG = false;
    /**
     * Set only by setCheckEventId and read only in onCreateView, which then selects mViewEventId
     * in the first page.
     */
    private boolean mIsViewSameTimeEvents;
    long mViewEventId;

    protected static final String BUNDLE_KEY_RESTORE_TIME = "key_restore_time";

    /**
     * Static, so it is shared by every instance; the constructor taking a time and setTime both
     * reset it to false.
     */
    public static boolean sDataLoadedOnce = false;

    protected EventDragLayer mViewSwitcher;
    protected ProgressBar mProgressBar;

    private boolean mReceiverHasReg;

    /* package */ZonedTime mSelectedDay = new ZonedTime();
    final Runnable mTZUpdater = new DayFragmentTimezoneUpdater(this);
    EventLoader mEventLoader;

    /**
     * Attached to both in-animations in goTo before the first switch step runs.
     */
    Animation.AnimationListener switcherAnimListener = new DayFragmentAnimationListener(this);

    protected Animation mInAnimationForward;
    protected Animation mOutAnimationForward;
    protected Animation mInAnimationBackward;
    protected Animation mOutAnimationBackward;

    protected Context mContext;
    private CalendarController mController;
    private WeatherObserver mWeatherContentObsever;
    private Handler mHandler = new DayFragmentHandler(this);
    SimpleDateFormat mShortMonthFormatter = new SimpleDateFormat("MMM");
    private StringBuilder mStringBuilder;
    protected TextView mWeekTextView;
    private LunarCalendar mLunarDate;
    protected TextView mLunarDayTextView;

    /**
     * Sign of current minus target Julian day: 1 when moving to an earlier day, -1 when moving to
     * a later one, 0 when they are equal.
     */
    private int direction;
    /**
     * Steps still to show in the current switch; runSwitchAnimation acts only while it is at least
     * 0.
     */
    private int restAnimCount;
    private int animCount;
    /**
     * Julian day of the goTo target; each step shows targetDay + restAnimCount * direction.
     */
    private int targetDay;
    private boolean ignoreTime;

    public DayFragment() {
        mSelectedDay.setToNow();
    }

    /**
     * Zero means today. Any other time keeps its date but takes the current hour and minute, so
     * the day opens near the present time of day.
     */
    public DayFragment(long initialTime) {
        sDataLoadedOnce = false;
        if (initialTime == 0) {
            mSelectedDay.setToNow();
        } else {
            mSelectedDay.set(initialTime);
            ZonedTime now = new ZonedTime();
            now.setToNow();
            mSelectedDay.hour = now.hour;
            mSelectedDay.minute = now.minute;
        }
        mStringBuilder = new StringBuilder(50);
    }

    /**
     * The lunar calendar helper is built lazily on first use. The week numbers come from a
     * java.util.Calendar that uses the user's week start day. When preference
     * "preferences_week_show_style" is 0, the text shows year, month and week of month. Any other
     * value shows a week-of-year form.
     */
    public String buildLunarDate(Context ctx, ZonedTime time) {
        if (mLunarDate == null) {
            mLunarDate = new LunarCalendar(ctx);
        }
        int[] lunar = LunarHelper.solarToLunar(time);
        String mLunarYear = mLunarDate.getGanZhi(lunar);
        String mLunarMonth = mLunarDate.getLabel(lunar, time, 31);
        Calendar calendar = Calendar.getInstance();
        int firstDay = CalendarUtils.getWeekStartDay(ctx);
        calendar.setFirstDayOfWeek(firstDay);
        calendar.setTimeInMillis(time.toMillis(true));
        WeekPosition weekOfMonth = WeekUtils.getWeekOfMonth(calendar);
        int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
        boolean realWeek = GeneralPreferences.getSharedPreferences(ctx)
                .getInt("preferences_week_show_style", 0) == 0 ? true : false;

        StringBuilder info;
        if (realWeek) {
            info = new StringBuilder(ctx.getString(R.string.day_view_long_date_format,
                    weekOfMonth.year, weekOfMonth.month + 1, weekOfMonth.weekOfMonth, mLunarDate
                    .getWeekDayName(time.weekDay), mLunarYear, mLunarMonth));
        } else {

            // if week in month bigger than week in year,than should show
            // firstday is next year; a January week 52 or 53 belongs to the year before
            int fixYear = weekOfYear >= 52 && weekOfMonth.month == Calendar.JANUARY ? weekOfMonth.year - 1
                    : weekOfMonth.weekOfMonth > weekOfYear ? weekOfMonth.year + 1 : weekOfMonth.year;
            // Example: a date in early January that Calendar puts in week 52 is shown with the
            // previous year. A late-December date in week 1 has a week of month larger than 1, so
            // it is shown with the next year.
            info = new StringBuilder(ctx.getString(
                    R.string.day_view_long_date_format_week_in_year, fixYear, weekOfYear, mLunarDate
                            .getWeekDayName(time.weekDay), mLunarYear, mLunarMonth));
        }
        return info.toString();
    }

    /**
     * All four slide animations are loaded here. runSwitchAnimation later replaces their
     * interpolators and durations on every step. The weather observers registered here are removed
     * in onDestroy.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mContext = getActivity();
        mInAnimationForward = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in);
        mInAnimationForward.setInterpolator(new AccelerateInterpolator());
        mOutAnimationForward = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_out);
        mInAnimationBackward = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_in);
        mOutAnimationBackward = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_out);
        mEventLoader = new EventLoader(mContext);
        mWeatherContentObsever = new WeatherObserver(mHandler, mContext);

        WeatherUtils.registerWeatherObserver(mContext, mWeatherContentObsever);
        WeatherInfoHelper.getInstance().addObserver(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mController is needed by goTo, which calls mController.setTime once a switch is going to
        // run.
        mController = CalendarController.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mViewSwitcher must be assigned before setFactory, because ViewSwitcher.setFactory calls
        // makeView at once for both pages, and makeView passes mViewSwitcher to each DayView.
        // Before this point goTo only stores the time, and makeView then starts each page on it.
        View v = inflater.inflate(R.layout.day_activity, null);
        mViewSwitcher = (EventDragLayer) v.findViewById(R.id.switcher);
        mViewSwitcher.setFactory(this);
        mViewSwitcher.getCurrentView().requestFocus();
        if (mIsViewSameTimeEvents) {
            ((DayView) mViewSwitcher.getCurrentView()).selectEventId(mViewEventId);
        }
        mWeekTextView = (TextView)v.findViewById(R.id.textview_week);
        mLunarDayTextView = (TextView) v.findViewById(R.id.lunar_day);
        return v;
    }

    @Override
    public View makeView() {
        // The time zone updater runs before each page is built, so the page is created on an
        // up-to-date mSelectedDay.
        mTZUpdater.run();
        DayView view = new DayView(getActivity(), CalendarController.getInstance(getActivity()),
                mViewSwitcher, mEventLoader);
        view.setId(VIEW_ID);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        view.setDay(mSelectedDay, false);
        return view;
    }

    /**
     * Both pages are prepared and refreshed, not only the visible one, so the hidden page is ready
     * for the next showNext. The lunar line is shown or hidden to match the current lunar setting.
     */
    @Override
    public void onResume() {
        super.onResume();
        mEventLoader.start();
        mTZUpdater.run();
        eventsChanged();
        DayView view = (DayView) mViewSwitcher.getCurrentView();
        view.prepareResume();
        view.refresh();
        DayView nextView = (DayView) mViewSwitcher.getNextView();
        nextView.prepareResume();
        nextView.refresh();
        updateTitle();
        WeatherInfoHelper.getInstance().requestUpdate(mContext, false);
        HolidayCache.setListener(this);
        if (!CalendarUtils.isLunarEnabled(mContext)) {
            mLunarDayTextView.setVisibility(View.GONE);
        } else {
            mLunarDayTextView.setVisibility(View.VISIBLE);
        }
    }

    public void doWeatherUpdate() {
        // The observer may fire before onCreateView; only the visible page is redrawn.
        if (mViewSwitcher != null) {
            DayView dayView = (DayView) mViewSwitcher.getCurrentView();
            dayView.invalidateWeather();
            dayView.invalidate();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        long t = getSelectedTimeInMillis();
        // -1 means no page exists yet, so nothing is saved.
        if (t != -1) {
            outState.putLong(BUNDLE_KEY_RESTORE_TIME, t);
        }
    }

    @Override
    public void onPause() {
        // Undoes onResume in turn: the holiday listener is cleared, both pages are paused, the
        // loader is stopped, both caches are dropped and any drag is cancelled.
        super.onPause();
        HolidayCache.clearListener();
        ((DayView) mViewSwitcher.getCurrentView()).pause(true);
        DayView dayView = (DayView) mViewSwitcher.getNextView();
        dayView.pause(true);
        mEventLoader.stop();
        ((DayView) mViewSwitcher.getCurrentView()).clearCache();
        ((DayView) mViewSwitcher.getNextView()).clearCache();
        mViewSwitcher.resetDrag(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WeatherUtils.unregisterWeatherObserver(mContext, mWeatherContentObsever);
        WeatherInfoHelper.getInstance().deleteObserver(this);
    }

    void startProgressSpinner() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    void stopProgressSpinner() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Keeps the date of timemillis but uses the current hour and minute, then switches with
     * ignoreTime set.
     */
    public void setTime(long timemillis) {
        sDataLoadedOnce = false;
        ZonedTime time = new ZonedTime();
        time.set(timemillis);
        ZonedTime now = new ZonedTime();
        now.setToNow();
        time.hour = now.hour;
        time.minute = now.minute;
        goTo(time, true);
    }

    /* package */final void goTo(ZonedTime time, boolean ignoreTime) {
        // Before onCreateView no pages exist, so the time is only stored, and makeView picks it up
        // later.
        if (mViewSwitcher == null) {
            // The view hasn't been set yet. Just save the time and use it
            // later.
            mSelectedDay.set(time);
            return;
        }
        DayView view = (DayView) mViewSwitcher.getCurrentView();
        // Find the difference in days / views
        int targetJulianDay = ZonedTime.toJulianDay(time.toMillis(true), time.gmtoff);
        // setOffsets gets the two Julian days before mSelectedDay is overwritten, because the
        // current day is read from the visible page.
        int currentJulianDay = ZonedTime.toJulianDay(view.getFirstVisibleDay().toMillis(true),
                mSelectedDay.gmtoff);

        mViewSwitcher.setOffsets(currentJulianDay, targetJulianDay);
        mSelectedDay.set(time);

        if (isAdded()) {
            updateTitle();
        }

        // If view.updateDay returns 0, the title has already been updated but the controller is
        // not told and no animation runs.
        if (view.updateDay(time) == 0) {
            return;
        }
        mController.setTime(time.toMillis(true));

        // Worked example. Current is day 100 and the target is 95, so deltaJulianDays is 5 and
        // evenCount starts at 6. direction is 1, advanceDay is min(98, 100) = 98, and evenCount
        // becomes 3 - 1 = 2. The pages then show 97, 96 and 95. With a delta of 0, restAnimCount
        // ends at -1 and nothing is animated.
        final int deltaJulianDays = currentJulianDay - targetJulianDay;

        int evenCount = Math.min(Math.abs(deltaJulianDays), 3) * 2;
        if (deltaJulianDays != 0) {
            direction = deltaJulianDays / Math.abs(deltaJulianDays);
        } else {
            direction = 0;
        }

        // animate over at most three days next to the target
        int advanceDay = -1;
        // Moving back in time the start is clamped from above to the current day; moving forward
        // (current 95, target 100) it is max(97, 95) = 97, giving pages 98, 99, 100.
        if (deltaJulianDays > 0) {
            advanceDay = Math.min(targetJulianDay + evenCount / 2, currentJulianDay);
        } else {
            advanceDay = Math.max(targetJulianDay - evenCount / 2, currentJulianDay);
        }

        evenCount = Math.abs(advanceDay - targetJulianDay);
        evenCount--;
        animCount = evenCount;
        restAnimCount = animCount;

        this.ignoreTime = ignoreTime;
        this.targetDay = targetJulianDay;
        mInAnimationForward.setAnimationListener(switcherAnimListener);
        mInAnimationBackward.setAnimationListener(switcherAnimListener);
        runSwitchAnimation();
    }

    private Interpolator getInterpolator() {
        return AnimationHelper.createInterpolator(animCount, restAnimCount);
    }

    private int getDuration() {
        return AnimationHelper.createDuration(animCount, restAnimCount);
    }

    /**
     * Each call shows one step. When direction is negative (a later day) the forward slides are
     * used; 1 and 0 use the backward slides. The interpolator and duration depend on how far the
     * switch has gone, through animCount and restAnimCount.
     */
    final void runSwitchAnimation() {
        if (restAnimCount >= 0) {
            
            Interpolator inter = getInterpolator();
            int duration = getDuration();
            if (direction < 0) {
                mInAnimationForward.setInterpolator(inter);
                mInAnimationForward.setDuration(duration);
                mOutAnimationForward.setInterpolator(inter);
                mOutAnimationForward.setDuration(duration);
                mViewSwitcher.setInAnimation(mInAnimationForward);
                mViewSwitcher.setOutAnimation(mOutAnimationForward);
            } else {
                mInAnimationBackward.setInterpolator(inter);
                mInAnimationBackward.setDuration(duration);
                mOutAnimationBackward.setInterpolator(inter);
                mOutAnimationBackward.setDuration(duration);
                mViewSwitcher.setInAnimation(mInAnimationBackward);
                mViewSwitcher.setOutAnimation(mOutAnimationBackward);
            }

            DayView view = (DayView) mViewSwitcher.getNextView();
            final DayView old = (DayView) mViewSwitcher.getCurrentView();
            // The next page inherits the current page's state before its day is changed. With
            // ignoreTime it also keeps the selected event.
            old.copyStateTo(view);
            if (ignoreTime) {
                view.selectEventId(old.getSelectedEventId());
            }
            // Swap the views
            ZonedTime newTime = new ZonedTime();
            newTime.setJulianDay(targetDay + restAnimCount * direction);
            view.setDay(newTime, ignoreTime);

            // Events are loaded, and focus is moved, only on the last step. The pages passed
            // through on the way stay unloaded.
            if (restAnimCount == 0) {
                view.updateLoadedEvents();
                view.requestFocus();
                view.refresh();
            }
            // The counter is decremented before showNext, so a listener that calls this method
            // again from the switch animation sees the next step.
            restAnimCount--;
            mViewSwitcher.showNext();
        }

    }

    private String testBuildWeekNum(ZonedTime time) {
        // for test;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time.toMillis(true));
        calendar.setMinimalDaysInFirstWeek(4);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        int weekNum = calendar.get(Calendar.WEEK_OF_YEAR);
        return calendar.get(Calendar.YEAR) + " "
                + getActivity().getResources().getQuantityString(R.plurals.weekN, weekNum,
                        weekNum);
    }

    /**
     * @return the selected time of the current view, or -1 if there is none
     */
    public long getSelectedTimeInMillis() {
        long time = -1;
        if (mViewSwitcher == null) {
            return -1;
        }
        DayView view = (DayView) mViewSwitcher.getCurrentView();
        if (view == null) {
            return -1;
        }
        time = view.getSelectedTimeInMillis();
        return time;
    }

    /**
     * The visible page is invalidated and reloaded at once. The hidden page is only marked stale
     * and reloads when a later switch or resume refreshes it.
     */
    public void eventsChanged() {
        if (mViewSwitcher != null) {
            DayView view = (DayView) mViewSwitcher.getCurrentView();
            view.invalidateEvents();
            view.updateLoadedEvents();
            DayView nextView = (DayView) mViewSwitcher.getNextView();
            nextView.invalidateEvents();
        }
    }

    CalendarEvent getSelectedEvent() {
        return ((DayView) mViewSwitcher.getCurrentView()).getSelectedEvent();
    }

    boolean isEventSelected() {
        return ((DayView) mViewSwitcher.getCurrentView()).isEventSelected();
    }

    CalendarEvent getNewEvent() {
        return ((DayView) mViewSwitcher.getCurrentView()).getNewEvent();
    }

    public DayView getNextView() {
        return (DayView) mViewSwitcher.getNextView();
    }

    @Override
    public long getSupportedEventTypes() {
        // A bit mask of the controller event types this handler accepts; handleEvent then tests
        // each type by equality.
        return 16544L;
    }

    @Override
    public void handleEvent(EventInfo event) {
        if (event.eventType == CalendarController.EVENT_GO_TO) {
            // Bit 1 of flags selects ignoreTime for goTo.
            boolean ignoreTime = (event.flags & 1L) == 0L ? false : true;
            goTo(event.time, ignoreTime);
        } else if (event.eventType == 128L) {
            eventsChanged();
        } else if (event.eventType == 16384L) {
            // change to pervious/next page
            if (event.direction == 1L) {
                // Direction 1 moves one day earlier and any other value one day later. Only
                // mSelectedDay changes here, not the pages.
                mSelectedDay.set(mSelectedDay.toMillis(true) - WeekUtils.getOneDayMillis());
            } else {
                mSelectedDay.set(mSelectedDay.toMillis(true) + WeekUtils.getOneDayMillis());
            }

            if (isAdded()) {
                updateTitle();
            }
            // send the message with a 200 millis delay
            mHandler.removeMessages(VIEW_ID);
            Message msg = mHandler.obtainMessage();
            msg.what = VIEW_ID;
            mHandler.sendMessageDelayed(msg, 200);
        }
    }

    /**
     * The title event is range-checked by DateTimeUtils.validateRange before it is sent. The lunar
     * text is set only once onCreateView has found its TextView.
     */
    private void updateTitle() {
        final EventInfo info = new EventInfo();
        info.eventType = 32768L;
        info.title = buildFullDate();
        DateTimeUtils.validateRange(mContext, info, 0, mSelectedDay);

        CalendarController.getInstance(mContext).sendEvent(mContext, info);
        if (mLunarDayTextView != null) {
            mLunarDayTextView.setText(buildLunarDate(mContext, mSelectedDay));
        }
    }

    /**
     * English locales build a short month name plus an ordinal day, picking the plural form by the
     * day number; for example, the 3rd uses quantity 3. Other languages format the day_view_title
     * pattern with Android DateFormat.
     */
    public String buildFullDate() {
        String dateStr;
        if (getResources().getConfiguration().locale.getLanguage().equals("en")) {
            String dayOfNumber = CalendarUtils.getDayOrdinal(mSelectedDay.monthDay);
            String mName = mShortMonthFormatter.format(new Date(mSelectedDay.toMillis(true)));
            dateStr = getResources().getQuantityString(R.plurals.dayN, mSelectedDay.monthDay,
                    mName, dayOfNumber);
        } else {
            dateStr = DateFormat.format(mContext.getString(R.string.day_view_title),
                    mSelectedDay.toMillis(true)).toString();
        }
        return dateStr;
    }

    /**
     * Returns false when the press was used to cancel an active drag, and true when the caller
     * should handle back itself.
     */
    public boolean doBackPress() {
        // drag or not
        if (mViewSwitcher != null && mViewSwitcher.isInDrag()) {
            mViewSwitcher.resetDrag(true);
            return false;
        }
        return true;
    }

    @Override
    public void update(Observable observable, Object data) {
        doWeatherUpdate();
    }

    @Override
    public void onHolidaysUpdated() {
        eventsChanged();
    }

    /**
     * Takes effect only if called before onCreateView, because the flag is read only there.
     */
    public void setCheckEventId(long viewEventId) {
        this.mIsViewSameTimeEvents = true;
        this.mViewEventId = viewEventId;
    }
}
