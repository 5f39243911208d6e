/*
 * Shows one event's instance and lets the user change a few things in place before saving.
 * onAttach builds the helpers every later step uses, onCreate takes the event id and instance
 * bounds from the arguments, and onCreateView inflates the views, hides the actions and starts the
 * event query. EventInfoQueryHandler runs that query and the others; the read methods here
 * (initEventCursor, updateEvent, updateCalendar, initAttendeesCursor, updateReminders) take their
 * results from the cursor fields. Quick changes to times, all day, calendar, marks and reminders
 * stay in fields and views until save compares them with the stored values and hands a model to
 * SaveEventTask. Save, edit and delete each do nothing until mDataLoader's model, whose load
 * initEventCursor starts, is ready.
 */
package com.android.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.calendarcommon2.Duration;
import com.android.calendar.account.CalendarInfo;
import com.android.calendar.attendee.AttendBean;
import com.android.calendar.config.WeatherInfoHelper;
import com.android.calendar.dateparse.EventDataLoader;
import com.android.calendar.dateparse.RepeatEditDialog;
import com.android.calendar.event.AttendeesView;
import com.android.calendar.event.EditEventActivity;
import com.android.calendar.event.BatchCompleteListener;
import com.android.calendar.event.BatchOperationHelper;
import com.android.calendar.event.EventViewUtils;
import com.android.calendar.provider.QueryUris;
import com.android.calendar.recurrence.RecurrenceConverter;
import com.android.calendar.time.ZonedTime;
import com.android.calendar.widget.AttendeeResponseRadioGroup;
import com.android.calendar.widget.CalendarPickerPopup;
import com.android.calendar.widget.TimeZoneLabelHelper;
import com.android.calendar.widget.TitleBarUtils;
import com.android.calendar.widget.ValueListener;
import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

/**
 * One event's details: title, time, repeat, place, description (its phone numbers, addresses and
 * web links open menus, ContactLinkSpan), calendar, reminders, guests with their answers and the
 * user's own answer. The user can star it, mark it done, move it to today, make it all day, move it
 * to another calendar and change its reminders, then save (a repeating event asks which of its
 * events change); edit it in the edit screen, share it, or delete it (this, the following or all
 * of a series). EventInfoQueryHandler runs its queries: the event (through the app's
 * BridgeProvider, for its marks), its calendar, guests and reminders.
 */
public class EventInfoFragment extends Fragment implements BatchCompleteListener, ValueListener {

    /** The query cookie that runs a query, and those it starts, on the calling thread. */
    static final Object COOKIE_SYNCHRONIZE_QUERY = new Object();

    /**
     * Argument keys: the constructor writes them and onCreate reads them, so the values survive
     * the framework recreating the fragment through the empty constructor.
     */
    private static final String ARG_EVENT_ID = "event_id";
    private static final String ARG_BEGIN = "begin";
    private static final String ARG_END = "end";

    /** The tokens every load reports done: event, calendar, guests, reminders. */
    private static final int TOKENS_ALL = 1 | 2 | 4 | 16;

    // ---- the event and its instance ----
    long mEventId = -1;
    /** The instance shown, as opened: its begin and end. */
    long mPreStartMills;
    long mPreEndMills;
    /** The event's own start and end (a series' first instance). */
    long mPreEventBegin;
    long mPreEVentEnd;
    /**
     * The calendar the event is in now; setCalendarInfo moves it to the one picked, and
     * eventDetailChanged counts a change while it differs from mPreCalendarID.
     */
    long mCalendarID = -1;
    long mPreCalendarID = -1;
    /** The instance's times as shown; the quick changes move them. */
    ZonedTime mStartTime;
    ZonedTime mEndTime;
    /** A time a picker or "move to today" offers, -1 when none; saveTempTime takes it. */
    long mStartTimeMillsTmp = -1;
    long mEndTimeMillsTmp = -1;
    /**
     * The app's time zone; updateEvent moves a timed event to a newer zone, while an all-day event
     * keeps the zone its local midnights were made in.
     */
    private String mTimeZone;
    /**
     * Read from the event row in initEventCursor; mOrganizer later decides mIsEventOrganizer in
     * updateCalendar.
     */
    private boolean mAllDay;
    private String mRrule;
    private String mOrganizer;

    // ---- the queries' results ----
    Cursor mEventCursor;
    Cursor mCalendarsCursor;
    Cursor mAttendeesCursor;
    Cursor mRemindersCursor;
    /**
     * Column indexes of the status and star marks in the event row, read by updateEvent.
     */
    int EVENT_INDEX_STATUS;
    int EVENT_INDEX_ICON_RES;
    int EVENT_INDEX_STAR_STATUS;
    /**
     * Set by initEventCursor and cleared by updateEvent once it has read the marks, so later
     * updateEvent calls on the same row leave the user's marks alone.
     */
    private boolean mEventCursorFresh;
    /**
     * A bit set of the query tokens reported done in the current load; startEventQuery zeroes it.
     */
    private int mQueriesDone;

    // ---- what the user can do, and has done ----
    int mCurStatus;
    int mCurStarStatus;
    private int mStoredStatus;
    private int mStoredStarStatus;
    /** Set while a reload keeps the marks the user gave; the reminders' load clears it. */
    boolean mNeedRestoreMarkStatus;
    /**
     * The choice RepeatEditDialog returned, or BatchOperationHelper.MODIFY_ALL for a single event;
     * doDeleteOrEdit acts on it.
     */
    int mModification;
    /**
     * Whether doDeleteOrEdit deletes or opens the edit screen; edit() clears it and
     * onDeleteButtonClicked sets it.
     */
    boolean mIsDelete;
    boolean mIsEventOrganizer;
    boolean mIsBusyFreeCalendar;
    private boolean mCanModifyCalendar;
    boolean mIsAttendedEvent;
    boolean mIsEventCanceled;
    /**
     * When above zero, and the meeting is not canceled, updateMeetingRelatedView shows a plural
     * note with this count.
     */
    int mOverlapEventNums;
    boolean mHasAlarm;
    /**
     * The most reminder rows allowed; updateAddReminderButton passes 0 instead when the user can't
     * add any.
     */
    int mMaxReminders;
    /** The reminder methods the calendar allows, "0,1". */
    String mCalendarAllowedReminders;
    /**
     * The reminders as stored; updateReminders builds one row for each.
     */
    final ArrayList<ReminderEntry> mReminders = new ArrayList<ReminderEntry>();
    /**
     * Once true, updateReminders no longer rebuilds the rows, and handleSave writes the rows'
     * values through collectReminders.
     */
    boolean mUserModifiedReminders;
    /**
     * The reminder rows in the order they sit in mReminderContainer; collectReminders reads their
     * spinners.
     */
    private final ArrayList<LinearLayout> mReminderViews = new ArrayList<LinearLayout>();
    /**
     * Parallel lists: label i names value i, and a row spinner's position indexes both, so they
     * must always grow and shrink together.
     */
    private ArrayList<Integer> mReminderMinuteValues;
    private ArrayList<String> mReminderMinuteLabels;
    private String mCalendarOwnerAccount;
    /**
     * The guest row that is the calendar's owner, -1 when there is none; then no answer row shows
     * and onValueSelected writes nothing.
     */
    private long mCalendarOwnerAttendeeId = -1;
    private int mOriginalAttendeeResponse;
    /**
     * The guests other than the owner's own row.
     */
    private final ArrayList<AttendBean> mAttendees = new ArrayList<AttendBean>();
    private String mOrganizerName;
    CalendarInfo mCalendarInfo;

    // ---- the screen's state ----
    boolean mIsPaused = true;
    /**
     * onResume finishes the activity when this is set.
     */
    boolean mDismissOnResume;
    /**
     * Set while the delete dialog is up, so onResume shows it again after onPause dismissed it.
     */
    boolean mDeleteDialogVisible;
    private AlertDialog mDeleteDialog;

    Activity mActivity;
    Context mContext;
    EventInfoQueryHandler mHandler;
    /** The pickers' messages (EventInfoMessageHandler), and the updates a time zone change posts. */
    Handler mHandlerTime;
    FragmentBatchHelper mHelper;
    /** The event as stored and at the instance, for saves and deletes. */
    EventDataLoader mDataLoader;
    DialogInterface.OnClickListener mDeleteOrEditYesListener;
    DialogInterface.OnClickListener mSaveYesListener;
    DialogInterface.OnCancelListener mSaveCancelListener;
    private Runnable mTimeZoneUpdater;
    private TimeWeatherObserver mWeatherObserver;

    // ---- views ----
    View mView;
    private TextView mTitleBarTitle;
    private TextView mDoneButton;
    private TextView mTitleTextView;
    private ImageView mStarButton;
    private TextView mMarkButton;
    private TextView mStartDateBtn;
    private TextView mStartTimeBtn;
    private TextView mStartWeatherInfoTextView;
    TextView mEndDateBtn;
    TextView mEndTimeBtn;
    TextView mEndWeatherInfoTextView;
    private CheckBox mAllDayCheckBox;
    private TextView mSetTodayButton;
    private TextView mRepeatTextView;
    TextView mWhereTextView;
    private TextView mDescriptionTextView;
    private View mCalendarRow;
    private TextView mCalendarNameView;
    private View mCalendarColorView;
    private TextView mReminderSummary;
    private LinearLayout mReminderContainer;
    private View mAttendeesSection;
    private AttendeesView mAttendeesView;
    private TextView mOrganizerView;
    private TextView mMeetingNote;
    private View mResponseRow;
    private AttendeeResponseRadioGroup mResponseRadioGroup;

    /**
     * The framework recreates the fragment through this constructor; the state it needs comes back
     * through the arguments.
     */
    public EventInfoFragment() {
    }

    /** The event eventId's instance at begin..end; 0 for both shows the event's first. */
    public EventInfoFragment(long eventId, long begin, long end) {
        Bundle args = new Bundle();
        args.putLong(ARG_EVENT_ID, eventId);
        args.putLong(ARG_BEGIN, begin);
        args.putLong(ARG_END, end);
        setArguments(args);
    }

    /**
     * EventInfoActivity.onNewIntent compares this with a new intent's id to choose between
     * reloading in place and replacing the fragment.
     */
    public long getEventId() {
        return mEventId;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mContext = activity;
        mHandler = new EventInfoQueryHandler(this, activity);
        mHandlerTime = new EventInfoMessageHandler(this);
        mHelper = new FragmentBatchHelper(this, activity, this);
        mDataLoader = new EventDataLoader(activity);
        mDeleteOrEditYesListener = new DeleteConfirmListener(this);
        mSaveYesListener = new SaveClickListener(this);
        mSaveCancelListener = new CancelDismissListener(this);
        mTimeZoneUpdater = new TimeHandlerPoster(this);
        mWeatherObserver = new TimeWeatherObserver(this);
        mTimeZone = CalendarUtils.getTimeZone(activity, mTimeZoneUpdater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the empty constructor and no arguments set, mEventId stays -1 and both instance
        // bounds stay 0.
        Bundle args = getArguments();
        if (args != null) {
            mEventId = args.getLong(ARG_EVENT_ID, -1);
            mPreStartMills = args.getLong(ARG_BEGIN);
            mPreEndMills = args.getLong(ARG_END);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.event_info, container, false);
        // One listener serves the title bar's buttons and the edit and share buttons; each click
        // ends in onActionBarItemSelected.
        ActionBarClickListener actionListener = new ActionBarClickListener(this);
        mTitleBarTitle = TitleBarUtils.createTitleBar(mView, getString(R.string.back_label),
                getString(R.string.event_info_title), getString(R.string.save_label), actionListener)
                .getTitleView();
        mDoneButton = (TextView) mView.findViewById(R.id.action_done);
        mView.findViewById(R.id.event_info_scroll).setOnTouchListener(new FocusClearTouchListener(this));
        mTitleTextView = (TextView) mView.findViewById(R.id.title);
        mStarButton = (ImageView) mView.findViewById(R.id.star);
        mMarkButton = (TextView) mView.findViewById(R.id.mark_done);
        mStartDateBtn = (TextView) mView.findViewById(R.id.start_date);
        mStartTimeBtn = (TextView) mView.findViewById(R.id.start_time);
        mStartWeatherInfoTextView = (TextView) mView.findViewById(R.id.start_weather);
        mEndDateBtn = (TextView) mView.findViewById(R.id.end_date);
        mEndTimeBtn = (TextView) mView.findViewById(R.id.end_time);
        mEndWeatherInfoTextView = (TextView) mView.findViewById(R.id.end_weather);
        mAllDayCheckBox = (CheckBox) mView.findViewById(R.id.all_day);
        mSetTodayButton = (TextView) mView.findViewById(R.id.set_today);
        mRepeatTextView = (TextView) mView.findViewById(R.id.repeat);
        mWhereTextView = (TextView) mView.findViewById(R.id.where);
        mDescriptionTextView = (TextView) mView.findViewById(R.id.description);
        mCalendarRow = mView.findViewById(R.id.calendar_row);
        mCalendarNameView = (TextView) mView.findViewById(R.id.calendar_name);
        mCalendarColorView = mView.findViewById(R.id.calendar_color);
        mReminderSummary = (TextView) mView.findViewById(R.id.reminder_summary);
        mReminderContainer = (LinearLayout) mView.findViewById(R.id.reminder_items);
        mAttendeesSection = mView.findViewById(R.id.attendees_section);
        mAttendeesView = (AttendeesView) mView.findViewById(R.id.attendees_list);
        mOrganizerView = (TextView) mView.findViewById(R.id.organizer);
        mMeetingNote = (TextView) mView.findViewById(R.id.meeting_note);
        mResponseRow = mView.findViewById(R.id.response_row);
        mResponseRadioGroup = (AttendeeResponseRadioGroup) mView.findViewById(R.id.response_value);
        mView.findViewById(R.id.info_edit).setOnClickListener(actionListener);
        mView.findViewById(R.id.info_share).setOnClickListener(actionListener);
        // Hidden until updateAttendees finds at least one guest besides the user.
        mAttendeesSection.setVisibility(View.GONE);
        // Nothing to act on until the event is read.
        setActionsVisibility(View.GONE);

        // Removed in onDestroyView, so each new view adds its observer again.
        WeatherInfoHelper.getInstance().addObserver(mWeatherObserver);
        WeatherInfoHelper.getInstance().requestUpdate(mActivity, false);
        // A null cookie runs the load asynchronously, unlike updateData's
        // COOKIE_SYNCHRONIZE_QUERY.
        startEventQuery(null);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before any early return so the rest of the fragment sees the screen as running.
        mIsPaused = false;
        // A save or delete already written: close at once, without reshowing the dialog or
        // checking the event.
        if (mDismissOnResume) {
            mActivity.finish();
            return;
        }
        // onPause dismissed the dialog without clearing this flag, so it is built and shown anew.
        if (mDeleteDialogVisible) {
            showDeleteDialog();
        }
        // Only once the first load has produced a cursor; the check runs later through mHandler's
        // queue.
        if (mEventCursor != null) {
            // The event may have gone while the screen was away (deleted or synced away).
            mHandler.post(new EventExistenceCheck(this));
        }
    }

    @Override
    public void onPause() {
        mIsPaused = true;
        // Kept visible through the pause (DeleteDialogDismissListener), shown again on resume.
        if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
            mDeleteDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the addObserver in onCreateView.
        WeatherInfoHelper.getInstance().deleteObserver(mWeatherObserver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Closes each cursor still held; a null one was never loaded.
        for (Cursor cursor : new Cursor[] {mEventCursor, mCalendarsCursor, mAttendeesCursor, mRemindersCursor}) {
            if (cursor != null) {
                cursor.close();
            }
        }
        super.onDestroy();
    }

    // ---- loading ----

    private void startEventQuery(Object cookie) {
        // A new load must report all four of its queries before the accessibility event goes out
        // again.
        mQueriesDone = 0;
        // The event's row is read with CalendarEventModel.EVENT_PROJECTION under token 1; the
        // column indexes used in initEventCursor and updateEvent follow that projection.
        Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, mEventId);
        mHandler.startQuery(1, cookie, QueryUris.buildQueryUri(uri, null, false, false, false, false),
                CalendarEventModel.EVENT_PROJECTION, null, null, null);
    }

    /** Shows the event's instance at start..end, read again now when forceRefresh or another. */
    void updateData(long startMillis, long endMillis, boolean forceRefresh) {
        // Same instance and no force: the shown data stands and no query runs.
        if (!forceRefresh && startMillis == mPreStartMills && endMillis == mPreEndMills) {
            return;
        }
        mPreStartMills = startMillis;
        mPreEndMills = endMillis;
        // A time a picker offered for the previous instance must not be saved onto the new one.
        mStartTimeMillsTmp = -1;
        mEndTimeMillsTmp = -1;
        // updateEvent will store the new row's marks but keep the ones the user gave until the
        // reminders' load clears this.
        mNeedRestoreMarkStatus = true;
        // The synchronous cookie runs this load and the queries it starts on the calling thread.
        startEventQuery(COOKIE_SYNCHRONIZE_QUERY);
    }

    /** Reads the event's row; true when there is none (the event is gone). */
    boolean initEventCursor() {
        // No cursor or an empty one both mean the event is gone.
        if (mEventCursor == null || !mEventCursor.moveToFirst()) {
            return true;
        }
        mEventCursorFresh = true;
        // Column 4 is read as the all-day flag, 5 as has-alarm, 11 as the repeat rule and 15 as
        // the organizer.
        mAllDay = mEventCursor.getInt(4) != 0;
        mHasAlarm = mEventCursor.getInt(5) != 0;
        mRrule = mEventCursor.getString(11);
        mOrganizer = mEventCursor.getString(15);
        if (mPreStartMills <= 0) {
            // Opened without an instance: the event's first.
            long begin = mEventCursor.getLong(7);
            // With column 8 null the end is the start plus the parsed duration of column 9; a
            // duration that fails to parse adds 0, so end equals begin.
            long end = mEventCursor.isNull(8) ? begin + durationMillis(mEventCursor.getString(9))
                    : mEventCursor.getLong(8);
            // The row's all-day times are converted with CalendarUtils.convertAllDayToLocal into
            // mTimeZone, the reverse of what instanceMillis does.
            if (mAllDay) {
                ZonedTime time = new ZonedTime();
                begin = CalendarUtils.convertAllDayToLocal(time, begin, mTimeZone);
                end = CalendarUtils.convertAllDayToLocal(time, end, mTimeZone);
            }
            mPreStartMills = begin;
            mPreEndMills = end;
        }
        // The shown times are built in mTimeZone from the instance bounds, whether given or taken
        // from the row.
        mStartTime = new ZonedTime(mTimeZone);
        mStartTime.set(mPreStartMills);
        mEndTime = new ZonedTime(mTimeZone);
        mEndTime.set(mPreEndMills);
        // The loader gets the provider's form of the bounds; its callback's updateViewStatus is
        // what first shows the actions.
        mDataLoader.load(mEventId, instanceMillis(mPreStartMills), instanceMillis(mPreEndMills),
                new Runnable() {
                    @Override
                    public void run() {
                        updateViewStatus();
                    }
                });
        return false;
    }

    /**
     * A DateException from Duration.parse yields 0 rather than failing the load.
     */
    private static long durationMillis(String duration) {
        Duration length = new Duration();
        try {
            length.parse(duration);
        } catch (com.android.calendarcommon2.DateException e) {
            return 0;
        }
        return length.getMillis();
    }

    /** The instance time as the provider keeps it: an all-day event's at UTC midnight. */
    private long instanceMillis(long localMillis) {
        if (!mAllDay) {
            return localMillis;
        }
        // Example: in a zone at UTC+8, local midnight of 5 March is 16:00 UTC on 4 March; this
        // takes day 5 and returns 00:00 UTC on 5 March.
        ZonedTime local = new ZonedTime(mTimeZone);
        local.set(localMillis);
        ZonedTime utc = new ZonedTime(Time.TIMEZONE_UTC);
        utc.set(0, 0, 0, local.monthDay, local.month, local.year);
        return utc.normalize(true);
    }

    /** Shows the event's row: title, times, repeat, place, description, marks. */
    void updateEvent() {
        // Runs only with a loaded row and a live view.
        if (mEventCursor == null || !mEventCursor.moveToFirst() || mView == null) {
            return;
        }
        // The null updater reads the current zone without registering for changes.
        String zone = CalendarUtils.getTimeZone(mActivity, null);
        // A timed event follows a changed app zone; both shown times switch so start and end stay
        // in one zone.
        if (!mAllDay && !zone.equals(mTimeZone)) {
            mTimeZone = zone;
            mStartTime.switchTimezone(zone);
            mEndTime.switchTimezone(zone);
        }
        String title = mEventCursor.getString(1);
        // An empty or null title shows the no_title string.
        mTitleTextView.setText(TextUtils.isEmpty(title) ? getString(R.string.no_title) : title);
        mAllDayCheckBox.setChecked(mAllDay);
        setAllDayViewsVisibility(mAllDay);
        updateTimeAndWeatherInfo();
        if (TextUtils.isEmpty(mRrule)) {
            mRepeatTextView.setVisibility(View.GONE);
        } else {
            mRepeatTextView.setVisibility(View.VISIBLE);
            mRepeatTextView.setText(RecurrenceConverter.getRepeatString(mActivity, mRrule, mStartTime, true));
        }
        String location = mEventCursor.getString(3);
        // The row hides when there is no place; setLinkedText still clears the old text.
        mView.findViewById(R.id.where_row).setVisibility(TextUtils.isEmpty(location) ? View.GONE : View.VISIBLE);
        setLinkedText(mWhereTextView, location);
        String description = mEventCursor.getString(2);
        mDescriptionTextView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        setLinkedText(mDescriptionTextView, description);
        // Marks are taken from a row only once per load, so a later updateEvent, such as one after
        // a time zone change, doesn't undo the user's marks.
        if (mEventCursorFresh) {
            mEventCursorFresh = false;
            mStoredStatus = mEventCursor.getInt(EVENT_INDEX_STATUS);
            mStoredStarStatus = mEventCursor.getInt(EVENT_INDEX_STAR_STATUS);
            // On a reload through updateData the user's marks are kept; only the stored ones are
            // refreshed.
            if (!mNeedRestoreMarkStatus) {
                mCurStatus = mStoredStatus;
                mCurStarStatus = mStoredStarStatus;
            }
        }
        updateMarkButtonText(mCurStatus);
        updateStarButton();
    }

    /** The text with its phone numbers, e-mail addresses and web links as ContactLinkSpans. */
    private void setLinkedText(TextView view, String text) {
        // Empty or null text clears the view and sets up no links.
        if (TextUtils.isEmpty(text)) {
            view.setText(null);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        // Linkify first marks web links, e-mail addresses and phone numbers as URLSpans.
        Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        // Falls back to the view's text colors when it has no link colors.
        ColorStateList linkColor = view.getLinkTextColors() != null ? view.getLinkTextColors()
                : view.getTextColors();
        // getSpans returns an array, so each URLSpan can be swapped for a ContactLinkSpan over the
        // same range while looping.
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new ContactLinkSpan(span.getURL(), mActivity, linkColor), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spannable);
        // LinkMovementMethod makes the spans clickable.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setOnTouchListener(new ViewTouchListener(this));
    }

    /**
     * Wires the action views' click handlers; the add and remove handlers of reminders mark them
     * user-modified.
     */
    void setButtonOnClickListener() {
        mStarButton.setOnClickListener(new StarButtonClickListener(this));
        mMarkButton.setOnClickListener(new MarkButtonClickListener(this));
        mSetTodayButton.setOnClickListener(new SetTodayClickListener(this));
        mAllDayCheckBox.setOnCheckedChangeListener(new AllDayCheckedListener(this));
        mView.findViewById(R.id.map).setOnClickListener(new MapClickListener(this));
        mView.findViewById(R.id.info_delete).setOnClickListener(new DeleteButtonClickListener(this));
        mView.findViewById(R.id.reminder_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default reminder time follows the all-day box as it is now, not as stored.
                addReminder(ReminderEntry.create(
                        EventViewUtils.getDefaultReminderMinutes(mAllDayCheckBox.isChecked())));
                // From here updateReminders keeps the rows and handleSave writes them.
                mUserModifiedReminders = true;
                updateAlarmText();
            }
        });
        mCalendarRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored when the calendar can't be changed, and on a fast second tap.
                if (!mCanModifyCalendar || CalendarUtils.isFastDoubleClick(v)) {
                    return;
                }
                CalendarPickerPopup picker = new CalendarPickerPopup(mActivity, mCalendarID);
                picker.setOnCalendarSelectedListener(new CalendarInfoSelectionListener(EventInfoFragment.this));
                picker.show(mCalendarRow);
            }
        });
    }

    /** Reports a query done; once all have, says the event's title and time to accessibility. */
    void sendAccessibilityEventIfQueryDone(int token) {
        // Example: the event (1) and calendar (2) done give 3; guests (4) and reminders (16) bring
        // it to 23, which is TOKENS_ALL. Other tokens such as 64 leave the check unchanged.
        mQueriesDone |= token;
        // Fires only before detach and once all four are in.
        if ((mQueriesDone & TOKENS_ALL) != TOKENS_ALL || mActivity == null) {
            return;
        }
        AccessibilityManager manager = (AccessibilityManager) mActivity
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Nothing is sent when there is no accessibility service or it is off.
        if (manager == null || !manager.isEnabled()) {
            return;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        event.setClassName(getClass().getName());
        event.setPackageName(mActivity.getPackageName());
        event.getText().add(mTitleTextView.getText());
        event.getText().add(mStartDateBtn.getText() + " " + mStartTimeBtn.getText());
        event.getText().add(mWhereTextView.getText());
        manager.sendAccessibilityEvent(event);
    }

    // ---- the calendar ----

    /** Reads the calendar's row: whose it is, what the user may change, whether it shows only busy times. */
    void updateCalendar(View view) {
        if (mCalendarsCursor == null || !mCalendarsCursor.moveToFirst()) {
            return;
        }
        // Column 2 is the owner account, 5 the access level, 1 the name and 3 the color.
        mCalendarOwnerAccount = mCalendarsCursor.getString(2);
        int accessLevel = mCalendarsCursor.getInt(5);
        // A free/busy calendar shows only busy times; updateViewStatus then offers no changes even
        // with write access.
        mIsBusyFreeCalendar = accessLevel == Calendars.CAL_ACCESS_FREEBUSY;
        mCanModifyCalendar = accessLevel >= Calendars.CAL_ACCESS_CONTRIBUTOR;
        // An event without an organizer counts the user as its organizer; the account match
        // ignores case.
        mIsEventOrganizer = mOrganizer == null || mOrganizer.equalsIgnoreCase(mCalendarOwnerAccount);
        mCalendarNameView.setText(mCalendarsCursor.getString(1));
        mCalendarColorView.setBackgroundColor(mCalendarsCursor.getInt(3));
    }

    void setCalendarInfoID(long calendarId) {
        mCalendarID = calendarId;
        // The lookup runs later through mHandler's queue, not within this call.
        mHandler.post(new CalendarInfoLoadTask(this));
    }

    CalendarInfo getCalendarInfo() {
        return CalendarInfo.getCalendarById(mActivity, mCalendarID);
    }

    /** The calendar the user picked; saving moves the event there. */
    void setCalendarInfo(CalendarInfo calendarInfo) {
        // mCalendarID differs from mPreCalendarID from here, which eventDetailChanged counts as a
        // change.
        mCalendarInfo = calendarInfo;
        mCalendarID = calendarInfo.id;
        updateCalendarInfo();
    }

    void updateCalendarInfo() {
        // No picked calendar yet, or no view: the calendar row keeps what updateCalendar showed.
        if (mCalendarInfo == null || mView == null) {
            return;
        }
        mCalendarNameView.setText(mCalendarInfo.getLabel(mActivity));
        mCalendarColorView.setBackgroundColor(mCalendarInfo.color);
    }

    void updateTitle() {
        mTitleBarTitle.setText(R.string.event_info_title);
    }

    /** What the user may do here: change, delete, edit and answer only where the calendar allows. */
    void updateViewStatus() {
        if (mView == null) {
            return;
        }
        // Changes need contributor access or higher on a calendar that is not free/busy.
        boolean canModify = mCanModifyCalendar && !mIsBusyFreeCalendar;
        setActionsVisibility(canModify ? View.VISIBLE : View.GONE);
        mView.findViewById(R.id.info_share).setVisibility(View.VISIBLE);
        mCalendarRow.setClickable(canModify);
        ZonedTime today = new ZonedTime(mTimeZone);
        today.setToNow();
        // Same year and day of year in mTimeZone counts as today.
        boolean isToday = mStartTime != null && mStartTime.year == today.year
                && mStartTime.yearDay == today.yearDay;
        // "Move to today" shows only where the user can change the event and it isn't already on
        // today.
        mSetTodayButton.setVisibility(canModify && !isToday ? View.VISIBLE : View.GONE);
        if (canModify) {
            // The add button depends on the calendar's allowed reminders and the rows, so it
            // refreshes here too.
            updateAddReminderButton();
        }
    }

    private void setActionsVisibility(int visibility) {
        // Hidden together in onCreateView and shown together here; share is shown again right
        // after, whatever the access.
        for (int id : new int[] {R.id.star, R.id.mark_done, R.id.all_day, R.id.set_today, R.id.reminder_add,
                R.id.info_edit, R.id.info_share, R.id.info_delete, R.id.action_done}) {
            mView.findViewById(id).setVisibility(visibility);
        }
    }

    // ---- times ----

    void setDate(TextView dateView, TextView weatherView, long millis) {
        // Binds the date with its time zone label and the day's weather into the two views.
        TimeZoneLabelHelper.bindTimeZone(mActivity, dateView, weatherView, millis, mTimeZone);
    }

    void setTime(TextView timeView, long millis) {
        timeView.setText(DateTimeUtils.formatTime(mActivity, millis, mTimeZone));
    }

    /** Shows the instance's times, the last day of an all-day one, and each day's weather. */
    void updateTimeAndWeatherInfo() {
        if (mStartTime == null || mView == null) {
            return;
        }
        long start = mStartTime.toMillis(true);
        long end = mEndTime.toMillis(true);
        setDate(mStartDateBtn, mStartWeatherInfoTextView, start);
        setTime(mStartTimeBtn, start);
        // An all-day end is exclusive, so the date shown is the day before it.
        setDate(mEndDateBtn, mEndWeatherInfoTextView, lastShownDay(end));
        setTime(mEndTimeBtn, end);
    }

    private long lastShownDay(long end) {
        // Example: all-day from 5 March 00:00 to 6 March 00:00 shows 5 March as its last day; an
        // end equal to the start is shown as is.
        return mAllDayCheckBox.isChecked() && end > mStartTime.toMillis(true) ? end - 1 : end;
    }

    /** A new start: the end moves with it, the event keeping its length. */
    void changeStartTime(long millis) {
        // Example: a 10:00 to 11:30 event given a 14:00 start offers 14:00 to 15:30; nothing moves
        // until saveTempTime.
        long length = mEndTime.toMillis(true) - mStartTime.toMillis(true);
        mStartTimeMillsTmp = millis;
        mEndTimeMillsTmp = millis + length;
        setDate(mStartDateBtn, mStartWeatherInfoTextView, millis);
        setTime(mStartTimeBtn, millis);
        // The 1 ms taken off an all-day end shows its last day, as lastShownDay does.
        setDate(mEndDateBtn, mEndWeatherInfoTextView, mEndTimeMillsTmp - (mAllDayCheckBox.isChecked() ? 1 : 0));
        setTime(mEndTimeBtn, mEndTimeMillsTmp);
    }

    /** Takes the times offered into the instance's times. */
    void saveTempTime() {
        // -1 means nothing was offered for that side, which keeps its time.
        if (mStartTimeMillsTmp != -1) {
            mStartTime.set(mStartTimeMillsTmp);
        }
        if (mEndTimeMillsTmp != -1) {
            mEndTime.set(mEndTimeMillsTmp);
        }
        updateTimeAndWeatherInfo();
        updateViewStatus();
    }

    void setAllDayViewsVisibility(boolean allDay) {
        int visibility = allDay ? View.GONE : View.VISIBLE;
        mStartTimeBtn.setVisibility(visibility);
        mEndTimeBtn.setVisibility(visibility);
        updateTimeAndWeatherInfo();
    }

    // ---- marks ----

    void updateStarButton() {
        // The star shows at full opacity (255) when set and faded (80) when not.
        mStarButton.setSelected(mCurStarStatus != 0);
        mStarButton.setImageAlpha(mCurStarStatus != 0 ? 255 : 80);
    }

    void updateMarkButtonText(int status) {
        // The text and selected state follow status: any non-zero value is done.
        mMarkButton.setText(status != 0 ? R.string.marked_done : R.string.mark_as_done);
        mMarkButton.setSelected(status != 0);
    }

    // ---- reminders ----

    /** The reminder times the rows offer. */
    void prepareReminders() {
        // Filled once; later calls keep the lists as addReminderSorted may have grown them.
        if (mReminderMinuteValues != null) {
            return;
        }
        mReminderMinuteValues = CalendarUtils.getIntegerList(getResources(), R.array.reminder_minutes_values);
        mReminderMinuteLabels = CalendarUtils.getStringList(getResources(), R.array.reminder_minutes_labels);
        // A row is a reminder: "no reminder" is its Remove button.
        int none = mReminderMinuteValues.indexOf(-2880);
        if (none >= 0) {
            mReminderMinuteValues.remove(none);
            mReminderMinuteLabels.remove(none);
        }
    }

    /** One row a reminder of mReminders; rows the user changed stay. */
    void updateReminders() {
        // The rows the user changed stay; only the summary and add button refresh.
        if (mUserModifiedReminders || mView == null) {
            updateAlarmText();
            return;
        }
        prepareReminders();
        mReminderContainer.removeAllViews();
        mReminderViews.clear();
        // Every stored time goes into the lists before any row's adapter is built, so the lists
        // don't grow under rows already built and move the positions they selected.
        for (ReminderEntry reminder : mReminders) {
            EventViewUtils.addReminderSorted(mActivity, mReminderMinuteValues, mReminderMinuteLabels,
                    reminder.getMinutes());
        }
        for (ReminderEntry reminder : mReminders) {
            addReminder(reminder);
        }
        updateAlarmText();
    }

    private void addReminder(ReminderEntry reminder) {
        prepareReminders();
        // A time not in the lists is added to them first, so the spinner can select it.
        EventViewUtils.addReminderSorted(mActivity, mReminderMinuteValues, mReminderMinuteLabels,
                reminder.getMinutes());
        final LinearLayout row = (LinearLayout) LayoutInflater.from(mActivity)
                .inflate(R.layout.event_info_reminder_item, mReminderContainer, false);
        Spinner minutes = (Spinner) row.findViewById(R.id.reminder_minutes_value);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,
                android.R.layout.simple_spinner_item, mReminderMinuteLabels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        minutes.setAdapter(adapter);
        // The spinner's position indexes mReminderMinuteValues, and collectReminders reads it back
        // the same way.
        int position = mReminderMinuteValues.indexOf(reminder.getMinutes());
        minutes.setSelection(position);
        // The position shown first is no change of the user's.
        minutes.setTag(position);
        minutes.setOnItemSelectedListener(new ReminderSelectionListener(this));
        row.findViewById(R.id.reminder_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row leaves both the container and mReminderViews so the two stay in step.
                mReminderContainer.removeView(row);
                mReminderViews.remove(row);
                mUserModifiedReminders = true;
                updateAlarmText();
            }
        });
        mReminderContainer.addView(row);
        mReminderViews.add(row);
    }

    /** "No reminder" when there is none; the add button while the calendar takes more. */
    void updateAlarmText() {
        // With rows present the summary is emptied; the rows say it.
        mReminderSummary.setText(mReminderViews.isEmpty() ? getString(R.string.no_reminder) : "");
        updateAddReminderButton();
    }

    private void updateAddReminderButton() {
        // A null list allows alerts; otherwise commas wrap the list so only whole entries match:
        // "0,1" becomes ",0,1," and METHOD_ALERT, 1, finds ",1,", where "11" would not.
        boolean alerts = mCalendarAllowedReminders == null
                || ("," + mCalendarAllowedReminders + ",").contains("," + CalendarContract.Reminders.METHOD_ALERT + ",");
        boolean canModify = mCanModifyCalendar && !mIsBusyFreeCalendar;
        EventViewUtils.updateAddReminderButton(mView, mReminderViews, canModify && alerts ? mMaxReminders : 0);
    }

    private ArrayList<ReminderEntry> collectReminders() {
        ArrayList<ReminderEntry> reminders = new ArrayList<ReminderEntry>();
        // Every row is saved as an alert reminder of the minutes its spinner shows.
        for (LinearLayout row : mReminderViews) {
            Spinner minutes = (Spinner) row.findViewById(R.id.reminder_minutes_value);
            reminders.add(ReminderEntry.create(mReminderMinuteValues.get(minutes.getSelectedItemPosition()),
                    CalendarContract.Reminders.METHOD_ALERT));
        }
        return reminders;
    }

    // ---- guests ----

    /** Reads the guests: the user's own row (its answer), the organizer's, the others. */
    void initAttendeesCursor(View view) {
        // Each load starts the guest state over.
        mAttendees.clear();
        mCalendarOwnerAttendeeId = -1;
        mOriginalAttendeeResponse = Attendees.ATTENDEE_STATUS_NONE;
        mOrganizerName = null;
        if (mAttendeesCursor != null && mAttendeesCursor.moveToFirst()) {
            do {
                long id = mAttendeesCursor.getLong(0);
                String name = mAttendeesCursor.getString(1);
                String email = mAttendeesCursor.getString(2);
                int relationship = mAttendeesCursor.getInt(3);
                int status = mAttendeesCursor.getInt(4);
                if (relationship == Attendees.RELATIONSHIP_ORGANIZER) {
                    // The organizer is named by display name, or by e-mail when the name is empty.
                    mOrganizerName = !TextUtils.isEmpty(name) ? name : email;
                }
                // The first row whose e-mail matches the owner account, ignoring case, is the
                // user's; it gives the answer and is kept out of the list, while a later match is
                // listed as a guest.
                if (mCalendarOwnerAttendeeId == -1 && email != null
                        && email.equalsIgnoreCase(mCalendarOwnerAccount)) {
                    mCalendarOwnerAttendeeId = id;
                    mOriginalAttendeeResponse = status;
                    continue;
                }
                AttendBean attendee = new AttendBean(email, name);
                attendee.setStatus(status);
                attendee.setRole(relationship);
                mAttendees.add(attendee);
            } while (mAttendeesCursor.moveToNext());
        }
        // The event counts as a meeting only when it has a guest other than the user.
        mIsAttendedEvent = !mAttendees.isEmpty();
    }

    void updateAttendees(View view) {
        if (!mIsAttendedEvent) {
            mAttendeesSection.setVisibility(View.GONE);
            updateViewStatus();
            return;
        }
        mAttendeesSection.setVisibility(View.VISIBLE);
        mOrganizerView.setVisibility(mOrganizerName != null ? View.VISIBLE : View.GONE);
        if (mOrganizerName != null) {
            mOrganizerView.setText(getString(R.string.organizer_label, mOrganizerName));
        }
        mAttendeesView.clearAttendees();
        mAttendeesView.addAttendees(mAttendees);
        // The group takes this fragment as its listener, so an answer arrives in onValueSelected.
        mResponseRadioGroup.setResponse(mOriginalAttendeeResponse, true, this);
        updateMeetingRelatedView();
        updateViewStatus();
    }

    /** The user's answer, shown only to a guest of a meeting not canceled; and the meeting's note. */
    void updateMeetingRelatedView() {
        // Only a guest who isn't the organizer may answer, and only while the meeting isn't
        // canceled.
        boolean canRespond = mCalendarOwnerAttendeeId != -1 && !mIsEventOrganizer && !mIsEventCanceled;
        mResponseRow.setVisibility(canRespond ? View.VISIBLE : View.GONE);
        String note = null;
        // A canceled meeting's note takes the place of the overlap note.
        if (mIsEventCanceled) {
            note = getString(R.string.meeting_canceled);
        } else if (mOverlapEventNums > 0) {
            note = getResources().getQuantityString(R.plurals.overlapping_events, mOverlapEventNums,
                    mOverlapEventNums);
        }
        mMeetingNote.setVisibility(note != null ? View.VISIBLE : View.GONE);
        mMeetingNote.setText(note);
    }

    /** The user answered the invitation: the answer is saved at once. */
    @Override
    public void onValueSelected(int response) {
        // Without the user's guest row there is nothing to update.
        if (mCalendarOwnerAttendeeId == -1) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(Attendees.ATTENDEE_STATUS, response);
        // An asynchronous update with token 0; the local answer changes without waiting for it.
        mHandler.startUpdate(0, null, ContentUris.withAppendedId(Attendees.CONTENT_URI, mCalendarOwnerAttendeeId),
                values, null, null);
        mOriginalAttendeeResponse = response;
    }

    // ---- the actions ----

    void onActionBarItemSelected(int id) {
        switch (id) {
            case R.id.action_cancel:
                mActivity.finish();
                break;
            case R.id.action_done:
                save();
                break;
            case R.id.info_edit:
                edit();
                break;
            case R.id.info_share:
                share();
                break;
            default:
                break;
        }
    }

    private boolean isRepeating() {
        return !TextUtils.isEmpty(mRrule);
    }

    /** Which choice a series' dialog leaves out, as the agenda's: see EventMenuHandler. */
    private int skippedChoice(CalendarEventModel model) {
        // The first instance of a series drops "following"; one with no syncId drops "this"; -1
        // drops nothing.
        if (model.isFirstEventInSeries) {
            return RepeatEditDialog.CHOICE_FOLLOWING;
        }
        return TextUtils.isEmpty(model.syncId) ? RepeatEditDialog.CHOICE_THIS : -1;
    }

    private void save() {
        // Nothing changed, marks included: close without writing.
        if (!eventDetailChanged() && mCurStatus == mStoredStatus && mCurStarStatus == mStoredStarStatus
                && !mUserModifiedReminders) {
            mActivity.finish();
            return;
        }
        CalendarEventModel model = mDataLoader.getModel();
        // The model isn't loaded yet, so nothing is saved.
        if (model == null) {
            return;
        }
        // A series asks which of its events change; a single event goes straight to MODIFY_ALL.
        if (isRepeating()) {
            new RepeatEditDialog(mActivity, skippedChoice(model), "EDIT", new SaveModificationCallback(this)).show();
        } else {
            new SaveModificationCallback(this).onChoiceSelected(BatchOperationHelper.MODIFY_ALL);
        }
    }

    /** Saves the changes (SaveEventTask); the screen closes once they are written. */
    void handleSave() {
        CalendarEventModel model = mDataLoader.getModel();
        if (model == null) {
            return;
        }
        // The marks and calendar are copied onto the loaded model before the times.
        model.status = mCurStatus;
        model.starStatus = mCurStarStatus;
        model.calendarId = mCalendarID;
        boolean allDay = mAllDayCheckBox.isChecked();
        if (allDay) {
            // Example: all-day on local 5 March gives 00:00 UTC 5 March; its end of local 6 March
            // 00:00 less 1 ms falls on 5 March, so the end is 00:00 UTC 6 March, and never less
            // than one day after the start.
            model.start = utcDay(mStartTime.toMillis(true), 0);
            model.end = Math.max(utcDay(mEndTime.toMillis(true) - 1, 1), model.start + DateUtils.DAY_IN_MILLIS);
        } else {
            model.start = mStartTime.toMillis(true);
            model.end = mEndTime.toMillis(true);
            // model.allDay still holds the stored value here, so an event that stops being all-day
            // gets mTimeZone; the line after overwrites it.
            if (model.allDay) {
                model.timezone = mTimeZone;
            }
        }
        model.allDay = allDay;
        // The reminders change only when the user touched them; hasAlarm follows whether any row
        // is left.
        if (mUserModifiedReminders) {
            model.reminders = collectReminders();
            model.hasAlarm = !model.reminders.isEmpty();
        }
        new SaveEventTask(this, model).run();
    }

    /** UTC midnight of the day (in the app's time zone) of millis, days later. */
    private long utcDay(long millis, int days) {
        // Example: local 31 January with days 1 sets day 32, which normalize turns into 00:00 UTC
        // on 1 February.
        ZonedTime local = new ZonedTime(mTimeZone);
        local.set(millis);
        ZonedTime utc = new ZonedTime(Time.TIMEZONE_UTC);
        utc.set(0, 0, 0, local.monthDay + days, local.month, local.year);
        return utc.normalize(true);
    }

    /** A save or delete has been written: the screen closes. */
    @Override
    public void onBatchComplete(int token, Object cookie, ContentProviderResult[] results) {
        // Closing goes through mHandler's queue after the write completes.
        mHandler.post(new FinishOnResumeTask(this));
    }

    /** Whether the time, all day or calendar changed, which the guests of a meeting would see. */
    boolean eventDetailChanged() {
        // Before the event is loaded nothing counts as changed.
        if (mStartTime == null) {
            return false;
        }
        // Compared with the instance as opened, so moving away and back again is no change.
        return mStartTime.toMillis(true) != mPreStartMills || mEndTime.toMillis(true) != mPreEndMills
                || mAllDayCheckBox.isChecked() != mAllDay || mCalendarID != mPreCalendarID;
    }

    /** A meeting with guests that has not ended: a change reaches them. */
    boolean eventPending() {
        // Only a meeting with guests, not canceled and ending after now, counts.
        return mIsAttendedEvent && !mIsEventCanceled && mEndTime != null
                && mEndTime.toMillis(true) > System.currentTimeMillis();
    }

    private void edit() {
        CalendarEventModel model = mDataLoader.getModel();
        if (model == null) {
            return;
        }
        // Edit shares DeleteModificationCallback with delete; the cleared flag sends
        // doDeleteOrEdit to the edit screen.
        mIsDelete = false;
        if (isRepeating()) {
            new RepeatEditDialog(mActivity, skippedChoice(model), "EDIT", new DeleteModificationCallback(this)).show();
        } else {
            new DeleteModificationCallback(this).onChoiceSelected(BatchOperationHelper.MODIFY_ALL);
        }
    }

    void onDeleteButtonClicked() {
        CalendarEventModel model = mDataLoader.getModel();
        if (model == null) {
            return;
        }
        mIsDelete = true;
        if (isRepeating()) {
            new RepeatEditDialog(mActivity, skippedChoice(model), "REPEAT_DEL",
                    new DeleteModificationCallback(this)).show();
        } else {
            // A single event skips the choice dialog and asks only to confirm.
            mModification = BatchOperationHelper.MODIFY_ALL;
            showDeleteDialog();
        }
    }

    private void showDeleteDialog() {
        mDeleteDialog = new AlertDialog.Builder(mActivity)
                .setMessage(R.string.delete_this_event)
                .setPositiveButton(R.string.delete_event, mDeleteOrEditYesListener)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The dismiss listener is set before show so every dismissal reaches it.
        mDeleteDialog.setOnDismissListener(new DeleteDialogDismissListener(this));
        mDeleteDialog.show();
        // Set after show so onResume can rebuild the dialog after a pause.
        mDeleteDialogVisible = true;
    }

    /**
     * Deletes what mModification says of the instance, then closes; or opens the edit screen with
     * the choice and the changes made here.
     */
    void doDeleteOrEdit() {
        if (mIsDelete) {
            // The delete works from the model as stored, not one carrying this screen's unsaved
            // changes.
            CalendarEventModel event = mDataLoader.getOriginalModel();
            if (event != null) {
                // The instance bounds go in the provider's form, as for the data loader; the
                // screen closes once the delete is done.
                new AgendaEventLoader(mContext, mActivity, false).deleteEvent(instanceMillis(mPreStartMills),
                        instanceMillis(mPreEndMills), event, mModification, new FinishOnResumeTask(this));
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(Events.CONTENT_URI, mEventId));
        intent.setClass(mActivity, EditEventActivity.class);
        // The edit screen gets the instance as opened, plus the changes made here as separate
        // extras.
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, mPreStartMills);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, mPreEndMills);
        intent.putExtra("isEdit", true);
        intent.putExtra("modification", mModification);
        // Counts as the organizer of a meeting only when there are guests too.
        intent.putExtra("isMeetingOrganizer", mIsEventOrganizer && mIsAttendedEvent);
        // What was changed here goes on to the edit screen (event/EventChangeInfo).
        intent.putExtra("HasChangeInfo", true);
        intent.putExtra("ChangeStartTime", mStartTime.toMillis(true));
        intent.putExtra("ChangeEndTime", mEndTime.toMillis(true));
        intent.putExtra("ChangeAllDay", mAllDayCheckBox.isChecked());
        intent.putExtra("status", mCurStatus);
        intent.putExtra("star_status", mCurStarStatus);
        intent.putExtra("calendar_id", mCalendarID);
        CalendarUtils.startActivitySafely(mActivity, intent);
    }

    /** Shares the event as text (CalendarUtils.getShareText), as the agenda's rows do. */
    private void share() {
        // Nothing to share before the event is loaded.
        if (mStartTime == null) {
            return;
        }
        String title = mTitleTextView.getText().toString();
        boolean allDay = mAllDayCheckBox.isChecked();
        // An all-day event's range leaves out the time of day.
        int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                | (allDay ? 0 : DateUtils.FORMAT_SHOW_TIME);
        // The range is formatted in mTimeZone, the zone the screen shows.
        String when = DateUtils.formatDateRange(mActivity, new Formatter(new StringBuilder(), Locale.getDefault()),
                mStartTime.toMillis(true), mEndTime.toMillis(true), flags, mTimeZone).toString();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, CalendarUtils.getShareText(mActivity, title, when,
                mWhereTextView.getText().toString(), mDescriptionTextView.getText().toString()));
        // The chooser lets the user pick the app that receives the text.
        startActivity(Intent.createChooser(intent, getString(R.string.share_event)));
    }

    /** Asks whether the event still exists; EventInfoQueryHandler closes the screen when not. */
    void checkEventExist() {
        // Token 64 asks for the row only while it isn't marked deleted, so a deleted event returns
        // no row.
        mHandler.startQuery(64, null, ContentUris.withAppendedId(Events.CONTENT_URI, mEventId),
                new String[] {Events._ID}, Events.DELETED + "=?", new String[] {"0"}, null);
    }

    /** A touch outside the focused view takes the focus and the keyboard away. */
    void clearFocusView() {
        View focused = mActivity.getCurrentFocus();
        if (focused != null) {
            // The keyboard is hidden for the focused view's window before its focus is cleared.
            InputMethodManager input = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            focused.clearFocus();
        }
    }
}
