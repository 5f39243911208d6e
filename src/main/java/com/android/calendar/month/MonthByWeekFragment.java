package com.android.calendar.month;

import android.animation.ValueAnimator;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ClipData;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CalendarContract;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.calendar.CalendarController;
import com.android.calendar.CalendarUtils;
import com.android.calendar.DragViewSwitcher;
import com.android.calendar.event.EditEventActivity;
import com.android.calendar.EventHandler;
import com.android.calendar.EventInfo;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.agenda.AgendaAdapter;
import com.android.calendar.agenda.BaseAgendaListView;
import com.android.calendar.agenda.AgendaPresenter;
import com.android.calendar.agenda.SortedEventCursor;
import com.android.calendar.config.WeatherHolder;
import com.android.calendar.config.WeatherInfoHelper;
import com.android.calendar.dateparse.CalendarLog;
import com.android.calendar.dateparse.EditEventHandler;
import com.android.calendar.holiday.EventItemView;
import com.android.calendar.holiday.HolidayCache;
import com.android.calendar.holiday.HolidayDownloader;
import com.android.calendar.holiday.HolidayItem;
import com.android.calendar.holiday.OnHolidaysUpdatedListener;
import com.android.calendar.month.drag.DragController;
import com.android.calendar.month.drag.DragEventListener;
import com.android.calendar.month.drag.DragSupportLayout;
import com.android.calendar.month.drag.DragableBaseAgendaListView;
import com.android.calendar.month.drag.DropTarget;
import com.android.calendar.provider.QueryUris;
import com.android.calendar.provider.TimeChangeDetector;
import com.android.calendar.time.ZonedTime;
import com.draberen.calendar.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.util.Observer;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The month view, the main screen's default: the grid of a month (ColorListAdapter pages in a
 * DragViewSwitcher, which changes the month on a fling) over the agenda of the selected day, with
 * a row over the agenda for the day's holiday. The days' event marks come from the instances of
 * the grid's days, loaded through the app's BridgeProvider. A row of the agenda can be long-pressed
 * and dragged onto another day of the grid, which moves its event there (EditEventHandler). It goes
 * to the day of CalendarController's GO_TO and names the month shown in the title bar
 * (UPDATE_TITLE).
 */
public class MonthByWeekFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        EventHandler, DropTarget, DragEventListener, OnHolidaysUpdatedListener {
    private static final String TAG = "CAL_MonthByWeekFragment";
    private static final long EVENT_EVENTS_CHANGED = 128L;
    private static final long EVENT_UPDATE_TITLE = 32768L;
    /** The instance columns the grid needs: the days an instance covers. */
    private static final String[] EVENT_PROJECTION = {"_id", "startDay", "endDay"};
    /** How long a row takes to shrink away before its event floats (DragController). */
    private static final int DRAG_PREPARE_TIME = 130;

    final Handler mHandler = new MonthHandler(this);
    final Handler mAgendaHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onAgendaLoaded((SortedEventCursor) msg.obj, msg.getData().getBoolean("dateChanged"));
        }
    };
    Context mContext;
    MonthAgendaAdapter mWeatherHolidayAdapter;
    /** A time in the month to go back to after a drag that changed the month (MonthHandler). */
    long mMilliTime;
    /** The months changeCurrentTime moved by since a drag began. */
    int mAddTimes;
    boolean mIsSingleWeek;
    boolean mIsValidDragLocation;
    boolean mIsDetached;
    boolean mIsDateChanged;
    boolean mIsRegistered;
    boolean mShouldLoad;
    boolean mShowDoneEvent;
    final ZonedTime mSelectedDay = new ZonedTime();
    CursorLoader mLoader;
    final AgendaLoader mAgendaLoader = new AgendaLoader(this);
    BaseAgendaListView mAgendaListView;
    DragViewSwitcher mViewSwitcher;
    final DataSetObserver mDataSetObserver = new AgendaChangeObserver(this);
    final Runnable mUpdateLoader = new UpdateLoaderRunnable(this);
    Uri mEventUri;
    /** When the agenda's day last changed (uptime); done events changed since then still show. */
    final AtomicLong mDateLastChanged = new AtomicLong();

    private final TimeChangeDetector mTimeChangeDetector = new TimeChangeDetector();
    private final DateChangeReceiver mDateChangeReceiver = new DateChangeReceiver(this);
    private final MonthCallbacks mMidnightUpdater = new MonthCallbacks(this);
    private final Runnable mEventsChanged = new EventsChangedRunnable(this);
    private final ContentObserver mEventsObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            mHandler.removeCallbacks(mEventsChanged);
            mHandler.post(mEventsChanged);
        }
    };
    /** New weather came (config/WeatherInfoHelper): the header rows show it. */
    private final Observer mWeatherObserver = (observable, data) -> mWeatherHolidayAdapter.refresh();
    private boolean mReceiverRegistered;
    private String mTimeZone;
    private int mFirstDayOfWeek;
    private int mToday;
    /** The Julian day of the first day of the month shown. */
    private int mMonthFirstDay;
    /** The days the month loader covers. */
    private int mLoadFirstDay;
    private int mLoadLastDay;
    private DragSupportLayout mDragLayout;
    private LinearLayout mDayNames;
    private AgendaAdapter mAgendaAdapter;
    private EditEventHandler mEditHandler;
    /** The day an event is being dropped on. */
    private int mDropDay = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mIsDetached = false;
        mTimeZone = CalendarUtils.getTimeZone(context, new RefreshRunnable(this));
        mSelectedDay.switchTimezone(mTimeZone);
        mSelectedDay.setToNow();
        mToday = julianDay(System.currentTimeMillis());
        mMonthFirstDay = mToday;
        IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(mDateChangeReceiver, filter);
        mReceiverRegistered = true;
    }

    @Override
    public void onDetach() {
        mIsDetached = true;
        if (mReceiverRegistered) {
            mContext.unregisterReceiver(mDateChangeReceiver);
            mReceiverRegistered = false;
        }
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDragLayout = new DragSupportLayout(mContext, this);
        View content = inflater.inflate(R.layout.month_by_week, mDragLayout, false);
        mDragLayout.addView(content);
        mDayNames = (LinearLayout) content.findViewById(R.id.day_names);
        mViewSwitcher = (DragViewSwitcher) content.findViewById(R.id.viewswitcher);
        mViewSwitcher.setMeasureAllChildren(false);
        mViewSwitcher.addView(new ColorListAdapter(mContext, this));
        mViewSwitcher.addView(new ColorListAdapter(mContext, this));
        mViewSwitcher.initDrag(this);

        mAgendaListView = (BaseAgendaListView) content.findViewById(R.id.agenda_list);
        mAgendaListView.setEmptyView(content.findViewById(R.id.agenda_empty));
        mAgendaListView.setContainer((ViewGroup) mAgendaListView.getParent());
        DragableBaseAgendaListView dragList = (DragableBaseAgendaListView) mAgendaListView;
        dragList.setDragView(mDragLayout);
        mDragLayout.addDragEventListener(dragList.getHeaderDrawable());
        mDragLayout.addDragEventListener(this);

        mEditHandler = new EditEventHandler(mContext);
        mAgendaAdapter = new AgendaAdapter(mContext, R.layout.agenda_item_12h, R.layout.agenda_item_24h, null);
        mAgendaAdapter.setMarkListener(new AgendaPresenter(new AgendaRefreshTask(this), getActivity(),
                mTimeChangeDetector));
        MonthAgendaAdapter holidays = new MonthAgendaAdapter(this, mAgendaAdapter, mSelectedDay) {
            @Override
            protected EventItemView createHeader(Context context, BaseAgendaListView list) {
                return new HolidayItem(context, list);
            }
        };
        mWeatherHolidayAdapter = new MonthAgendaAdapter(this, holidays, mSelectedDay) {
            @Override
            protected EventItemView createHeader(Context context, BaseAgendaListView list) {
                return new WeatherHolder(context, list);
            }
        };
        mAgendaListView.setAdapter(mWeatherHolidayAdapter);
        return mDragLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHandler.post(new LoaderInitRunnable(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        mShouldLoad = true;
        mShowDoneEvent = GeneralPreferences.getSharedPreferences(mContext)
                .getBoolean("preferences_show_done_event", false);
        mContext.getContentResolver().registerContentObserver(CalendarContract.CONTENT_URI, true, mEventsObserver);
        mHandler.postDelayed(mMidnightUpdater, mMidnightUpdater.getDelayMillis() - System.currentTimeMillis());
        if (mIsDateChanged) {
            // The day rolled over while away: today is selected again.
            mIsDateChanged = false;
            mSelectedDay.setToNow();
        }
        refresh(mContext);
        HolidayCache.setListener(this);
        if (CalendarUtils.showHolidays(mContext)) {
            HolidayDownloader.checkForUpdate(mContext);
        }
        WeatherInfoHelper.getInstance().addObserver(mWeatherObserver);
        WeatherInfoHelper.getInstance().requestUpdate(mContext, false);
    }

    @Override
    public void onPause() {
        HolidayCache.clearListener();
        WeatherInfoHelper.getInstance().deleteObserver(mWeatherObserver);
        mShouldLoad = false;
        mMidnightUpdater.cancelUpdates();
        mContext.getContentResolver().unregisterContentObserver(mEventsObserver);
        super.onPause();
    }

    /**
     * Shows everything again as the settings and the date are now: time zone, first day of the
     * week, today, the month's labels, its marks and the selected day's agenda.
     */
    void refresh(Context context) {
        if (mViewSwitcher == null) {
            return;
        }
        mTimeZone = CalendarUtils.getTimeZone(context, null);
        mSelectedDay.switchTimezone(mTimeZone);
        mFirstDayOfWeek = CalendarUtils.getFirstDayOfWeek(context);
        mToday = julianDay(System.currentTimeMillis());
        showDayNames();
        int selected = julianDay(mSelectedDay.toMillis(true));
        for (int i = 0; i < mViewSwitcher.getChildCount(); i++) {
            ((ColorListAdapter) mViewSwitcher.getChildAt(i)).setMonth(mMonthFirstDay, mFirstDayOfWeek, mToday, selected);
        }
        mMonthFirstDay = currentMonthView().getMonthFirstDay();
        monthChanged();
        mAgendaLoader.reload();
    }

    private void showDayNames() {
        mDayNames.removeAllViews();
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < ColorListAdapter.DAYS_PER_WEEK; i++) {
            TextView name = new TextView(mContext);
            // DateFormatSymbols counts from Calendar.SUNDAY (1); the first day of the week from 0.
            name.setText(names[(mFirstDayOfWeek + i) % ColorListAdapter.DAYS_PER_WEEK + 1]);
            name.setGravity(Gravity.CENTER);
            name.setTextColor(mContext.getResources().getColor(R.color.month_week_num_color));
            mDayNames.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** A long press on a day of the month shown: the edit screen for a new event that day. */
    public void newEventAt(int x, int y) {
        int day = currentMonthView().getDayAt(x, y);
        if (day >= 0) {
            ZonedTime time = new ZonedTime(mTimeZone);
            CalendarUtils.startActivitySafely(mContext,
                    EditEventActivity.insertIntent(mContext, time.setJulianDay(day)));
        }
    }

    ColorListAdapter currentMonthView() {
        return (ColorListAdapter) mViewSwitcher.getCurrentView();
    }

    private int julianDay(long millis) {
        return ZonedTime.toJulianDay(millis, TimeZone.getTimeZone(mTimeZone).getOffset(millis) / 1000);
    }

    private static int julianDay(Calendar day) {
        long millis = day.getTimeInMillis();
        return ZonedTime.toJulianDay(millis, day.getTimeZone().getOffset(millis) / 1000);
    }

    /** Tells the title bar the month shown and loads the marks of its days. */
    private void monthChanged() {
        ZonedTime month = new ZonedTime(mTimeZone);
        month.setJulianDay(mMonthFirstDay);
        long millis = month.toMillis(true);
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR;
        EventInfo info = new EventInfo();
        info.eventType = EVENT_UPDATE_TITLE;
        info.title = DateUtils.formatDateRange(mContext, new Formatter(new StringBuilder(), Locale.getDefault()),
                millis, millis, flags, mTimeZone).toString();
        CalendarController.getInstance(mContext).sendEvent(this, info);
        mHandler.post(mUpdateLoader);
    }

    /** Moves the month shown (for the title and the marks) by months; the page follows. */
    void changeCurrentTime(int months) {
        mAddTimes += months;
        ZonedTime month = new ZonedTime(mTimeZone);
        month.setJulianDay(mMonthFirstDay);
        month.month += months;
        month.monthDay = 1;
        mMonthFirstDay = julianDay(month.normalize(true));
        monthChanged();
    }

    /** The next month, on a fling (up or left) or a two-finger swipe during a drag. */
    public boolean prepareNextView(int direction) {
        return prepareMonth(1);
    }

    /** The month before, on a fling (down or right). */
    public boolean preparePreviouseView(int direction) {
        return prepareMonth(-1);
    }

    private boolean prepareMonth(int months) {
        if (mViewSwitcher == null) {
            return false;
        }
        ColorListAdapter current = currentMonthView();
        changeCurrentTime(months);
        ColorListAdapter next = (ColorListAdapter) mViewSwitcher.getNextView();
        next.setMonth(mMonthFirstDay, mFirstDayOfWeek, mToday, julianDay(mSelectedDay.toMillis(true)));
        mViewSwitcher.setInAnimation(mContext, months > 0 ? R.anim.slide_in_from_right : R.anim.slide_in_from_left);
        mViewSwitcher.setOutAnimation(mContext, months > 0 ? R.anim.slide_out_to_left : R.anim.slide_out_to_right);
        animateHeight(current.getWeekCount(), next.getWeekCount());
        return true;
    }

    /** Grows or shrinks the grid by the rows the new month has more or less; the agenda follows. */
    private void animateHeight(int oldWeeks, int newWeeks) {
        View listParent = (View) mAgendaListView.getParent();
        int delta = (newWeeks - oldWeeks) * mContext.getResources().getDimensionPixelSize(R.dimen.month_row_height);
        if (delta == 0 || listParent.getHeight() == 0) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        animator.addUpdateListener(new MarginAnimatorUpdateListener(this, listParent.getHeight(), delta,
                mViewSwitcher.getHeight()));
        animator.addListener(new LayoutResetAnimatorListener(this));
        animator.setDuration(200);
        animator.start();
    }

    void jumpToDay(Calendar day) {
        jumpToDay(day, false);
    }

    /** Shows the month of day; with select, the day becomes the selected one. */
    void jumpToDay(Calendar day, boolean select) {
        if (mViewSwitcher == null) {
            return;
        }
        int julianDay = julianDay(day);
        if (select) {
            setSelectedDay(julianDay);
        }
        ColorListAdapter current = currentMonthView();
        int oldWeeks = current.getWeekCount();
        current.setMonth(julianDay, mFirstDayOfWeek, mToday, julianDay(mSelectedDay.toMillis(true)));
        mMonthFirstDay = current.getMonthFirstDay();
        animateHeight(oldWeeks, current.getWeekCount());
        monthChanged();
    }

    private void setSelectedDay(int julianDay) {
        mSelectedDay.setJulianDay(julianDay);
        for (int i = 0; i < mViewSwitcher.getChildCount(); i++) {
            ((ColorListAdapter) mViewSwitcher.getChildAt(i)).setSelectedDay(julianDay);
        }
        CalendarController.getInstance(mContext).setTime(mSelectedDay.toMillis(true));
    }

    /**
     * A day of the grid was tapped: it is selected and its agenda shows under the grid. A tap on
     * the day selected already opens it in the day view.
     */
    void selectDay(int julianDay) {
        if (julianDay == julianDay(mSelectedDay.toMillis(true))) {
            EventInfo info = new EventInfo();
            info.eventType = CalendarController.EVENT_GO_TO;
            info.viewType = CalendarController.VIEW_DAY;
            info.time = new ZonedTime(mSelectedDay);
            CalendarController.getInstance(mContext).sendEvent(this, info);
            return;
        }
        setSelectedDay(julianDay);
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(100);
        fadeOut.setAnimationListener(new AgendaFadeInListener(this));
        View shown = mWeatherHolidayAdapter.isEmpty() ? mAgendaListView.getEmptyView() : mAgendaListView;
        shown.startAnimation(fadeOut);
        mAgendaLoader.reload();
    }

    /** Loads the agenda of day (the selected day). */
    void onUpdateAgenda(ZonedTime day) {
        boolean dateChanged = mTimeChangeDetector.setTime(day);
        mDateLastChanged.set(mTimeChangeDetector.getLastUpdate());
        mAgendaLoader.load(day, dateChanged);
    }

    /** The selected day's agenda has come (AgendaLoadThread). */
    private void onAgendaLoaded(SortedEventCursor cursor, boolean dateChanged) {
        if (mAgendaAdapter == null || mIsDetached) {
            cursor.close();
            return;
        }
        mAgendaAdapter.changeCursor(cursor);
        // The header row follows the day; this also tells the list, and a waiting fade-in.
        mWeatherHolidayAdapter.setTime(mSelectedDay);
        if (dateChanged) {
            mAgendaListView.setSelection(0);
        }
    }

    /** Newer holidays were downloaded: the labels show them. */
    @Override
    public void onHolidaysUpdated() {
        refresh(mContext);
    }

    /** The calendar's events have changed: marks and agenda load again. */
    void eventsChanged() {
        mHandler.post(mUpdateLoader);
        mAgendaLoader.reload();
    }

    /** The uri of the instances of the days the grid shows, through the app's BridgeProvider. */
    Uri updateUri() {
        ColorListAdapter month = currentMonthView();
        mLoadFirstDay = month.getFirstCellDay();
        mLoadLastDay = month.getLastCellDay();
        Uri.Builder builder = CalendarContract.Instances.CONTENT_BY_DAY_URI.buildUpon();
        builder.appendPath(String.valueOf(mLoadFirstDay));
        builder.appendPath(String.valueOf(mLoadLastDay));
        return QueryUris.buildQueryUri(builder.build(), Integer.valueOf(mShowDoneEvent ? -1 : 0),
                mDateLastChanged.get(), false, false);
    }

    /** The instances shown: those of the calendars shown. */
    String updateWhere() {
        return CalendarContract.Calendars.VISIBLE + "=1";
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        mEventUri = updateUri();
        return new CursorLoader(mContext, mEventUri, EVENT_PROJECTION, updateWhere(), null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        EventCache.getInstance().addToCache(mContext, cursor, mLoadFirstDay, mLoadLastDay);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public long getSupportedEventTypes() {
        return CalendarController.EVENT_GO_TO | EVENT_EVENTS_CHANGED;
    }

    @Override
    public void handleEvent(EventInfo event) {
        if (event.eventType == CalendarController.EVENT_GO_TO && event.time != null
                && event.viewType != CalendarController.VIEW_DAY) {
            Calendar day = Calendar.getInstance(TimeZone.getTimeZone(mTimeZone));
            day.setTimeInMillis(event.time.toMillis(true));
            mHandler.post(new JumpToDayRunnable(this, day));
        } else if (event.eventType == EVENT_EVENTS_CHANGED) {
            eventsChanged();
        }
    }

    // ---- dragging an event of the agenda onto a day ----

    private DragController dragController() {
        return ((DragableBaseAgendaListView) mAgendaListView).getHeaderDrawable();
    }

    @Override
    public void onDragEventStart(float x, float y) {
        mIsValidDragLocation = false;
        mHandler.removeMessages(20);
        mHandler.sendEmptyMessageDelayed(20, DRAG_PREPARE_TIME);
        mAddTimes = 0;
        ZonedTime month = new ZonedTime(mTimeZone);
        month.setJulianDay(mMonthFirstDay);
        month.hour = 12;
        mMilliTime = month.normalize(true);
    }

    @Override
    public int getPrepareStartTime() {
        return DRAG_PREPARE_TIME;
    }

    @Override
    public int doDragFailed() {
        mHandler.removeMessages(20);
        mIsValidDragLocation = false;
        return 0;
    }

    @Override
    public void onDragEvent(MotionEvent event) {
        if (!mIsValidDragLocation) {
            return;
        }
        ColorListAdapter month = currentMonthView();
        Point point = mDragLayout.calculateDropPoint(month, event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                month.setHoverAt(point.x, point.y);
                break;
            case MotionEvent.ACTION_UP:
                mIsValidDragLocation = false;
                drop(event, month.getDayAt(point.x, point.y));
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsValidDragLocation = false;
                mDragLayout.onDropFail(event);
                break;
            default:
                break;
        }
    }

    /**
     * Moves the dragged event (the drag's intent) to day, keeping its time of day and length; a
     * drop outside the month or on the event's own day fails.
     */
    private void drop(MotionEvent event, int day) {
        ClipData clip = mDragLayout.getClipData();
        Intent intent = clip == null ? null : clip.getItemAt(0).getIntent();
        if (intent == null || day < 0) {
            mDragLayout.onDropFail(event);
            return;
        }
        long begin = intent.getLongExtra("begin", 0L);
        long end = intent.getLongExtra("end", 0L);
        boolean allDay = intent.getBooleanExtra("allDay", false);
        int from = allDay ? ZonedTime.toJulianDay(begin, 0) : julianDay(begin);
        if (day == from) {
            mDragLayout.onDropFail(event);
            return;
        }
        long newBegin;
        if (allDay) {
            newBegin = begin + (day - from) * DateUtils.DAY_IN_MILLIS;
        } else {
            ZonedTime time = new ZonedTime(mTimeZone);
            time.set(begin);
            time.monthDay += day - from;
            newBegin = time.toMillis(true);
        }
        mDropDay = day;
        Intent edit = new Intent(intent).putExtra("begin", newBegin).putExtra("end", newBegin + end - begin);
        mEditHandler.loadEventWithIntent(false, intent.getLongExtra("_id", -1L), edit, begin, end,
                new DropResultListener(this, MotionEvent.obtain(event), edit));
    }

    /** The moved event is being saved: the dragged event lands on its day. */
    void setDropSuccess(MotionEvent event, int starStatus) {
        CalendarLog.log(TAG, "event moved to day " + mDropDay + ", star " + starStatus);
        // The row comes back once the agenda has loaded again without it.
        dragController().waitForAdapterUpdate(true);
        ColorListAdapter month = currentMonthView();
        Rect bounds = new Rect();
        if (!month.getCellRect(mDropDay, bounds)) {
            mDragLayout.onDropFail(event);
            return;
        }
        mDragLayout.offsetDescendantRectToMyCoords(month, bounds);
        int selected = julianDay(mSelectedDay.toMillis(true));
        mDragLayout.onDropSuccess(event, bounds, mIsSingleWeek, mDropDay == mToday ? 1 : mDropDay == selected ? 2 : 0);
    }

    /** The user did not say which events of a series to move: the drop fails. */
    void repeatCancel(MotionEvent event) {
        mDragLayout.onDropFail(event);
    }

    @Override
    public Point getTargetPoint(ViewGroup container, MotionEvent event, boolean success) {
        Rect rect = new Rect();
        ColorListAdapter month = currentMonthView();
        if (success && month.getCellRect(mDropDay, rect)) {
            container.offsetDescendantRectToMyCoords(month, rect);
            return new Point(rect.centerX(), rect.top);
        }
        // Back to the row the event came from.
        Point row = dragController().getDragPoint();
        rect.set(row.x, row.y, row.x, row.y);
        container.offsetDescendantRectToMyCoords(mAgendaListView, rect);
        return new Point(rect.left, rect.top);
    }

    @Override
    public void onDropAnimationStart(MotionEvent event, boolean success) {
        currentMonthView().setHoverAt(-1, -1);
    }

    @Override
    public void onDropAnimationEnd(MotionEvent event, boolean success) {
        if (!success) {
            DragController controller = dragController();
            controller.resumeDrag();
            controller.doDragFailed();
        }
        mDropDay = -1;
        if (mAddTimes != 0) {
            mHandler.sendEmptyMessage(1);
        }
    }
}
