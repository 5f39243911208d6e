/*
 * Runs the event edit screen. It inflates a layout, wraps it in an EditEventView, and then loads
 * the event model in one of three ways: from an imported calendar file, from the events provider
 * through EventQueryHandler, or as a new event with default times. The model is handed to the view
 * once every outstanding query bit in mOutstandingQueries has cleared, and tasks queued with
 * addTask run at that moment. Done, cancel and delete go through ActionBarClickListener, SaveTask,
 * BatchOperationHelper and AgendaEventLoader, and batch results come back to onBatchComplete,
 * which sets the activity result and finishes. Observers and listeners are registered and
 * unregistered in matching lifecycle callbacks.
 */
package com.android.calendar.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.calendar.AccountSyncManager;
import com.android.calendar.AgendaEventLoader;
import com.android.calendar.AsyncQueryBase;
import com.android.calendar.CalendarController;
import com.android.calendar.CalendarEventModel;
import com.android.calendar.CalendarUtils;
import com.android.calendar.EventHandler;
import com.android.calendar.EventInfo;
import com.android.calendar.EventInfoActivity;
import com.android.calendar.ListenableScrollView;
import com.android.calendar.OverScrollListener;
import com.android.calendar.RunnableContentObserver;
import com.android.calendar.SettingsChangeListener;
import com.android.calendar.SettingsWatcher;
import com.android.calendar.config.WeatherInfoHelper;
import com.android.calendar.config.WeatherObserver;
import com.android.calendar.config.WeatherUtils;
import com.android.calendar.dateparse.EventImporter;
import com.android.calendar.provider.EventLabels;
import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/**
 * The controller delivers navigation and done-enable events through handleEvent, the scroll view
 * reports over-scrolls, and batch saves report back through onBatchComplete.
 */
public class EditEventFragment extends Fragment implements
        EventHandler, SettingsChangeListener, OverScrollListener, BatchCompleteListener {

    private ActionBarClickListener mActionBarListener;
    TextView mAttendTextView;
    /**
     * Start of the edited instance in milliseconds, or -1 until startQuery runs. It seeds new
     * events and bounds the range passed to deleteEvent.
     */
    long mBegin;
    private SettingsWatcher mCOnfigChangeSupporter;
    private View mCalendarLayout;
    Activity mContext;
    private Button mDeleteButton;
    private AgendaEventLoader mDeleteHelper;
    private TextView mDoneButton;
    long mEnd;
    /**
     * Restored from instance state when the fragment is recreated without an EventInfo; startQuery
     * then takes the id, start and end from it.
     */
    private EventBundle mEventBundle;
    EventQueryHandler mHandler;
    /**
     * Created in onAttach with this fragment as its listener, so saves it issues can report back
     * to onBatchComplete.
     */
    BatchOperationHelper mHelper;
    InputMethodManager mInputMethodManager;
    /**
     * The model being edited. It is created in onAttach, filled by startQuery or the query
     * handler, and replaced by mRestoreModel after a restore.
     */
    CalendarEventModel mModel;
    private AlertDialog mModifyDialog;
    /**
     * True when startQuery found no event URI. It hides the delete button, skips the provider
     * queries and existence checks, and steers doSave to the insert code.
     */
    boolean mNewEvent;
    /**
     * When non-null, this is the baseline for reminder diffs, calendar moves and deletes;
     * isEmptyNewEvent treats a non-null value as an existing event.
     */
    CalendarEventModel mOriginalModel;
    CalendarEventModel mRestoreModel;
    private ViewGroup mRootView;
    private ListenableScrollView mScrollView;
    Uri mUri;
    private boolean mUseCustomActionBar;
    EditEventView mView;
    /**
     * View.VISIBLE or View.INVISIBLE. It is stored even before the view exists and applied to the
     * children in onCreateView.
     */
    private int mVisibility;
    private WeatherObserver mWeatherContentObsever;
    private Bundle mkeepViewStateBundle;
    public static final String BUNDLE_KEY_DURATION = "bundle_key_duration";
    public static final String BUNDLE_KEY_SHOW_DETAL = "bundle_key_showDetal";
    private static final String BUNDLE_KEY_VIEW_STATE_BUNDLE = "key_viewInfo";
    public static final String EVENT_ID = "EVENT ID";
    public static final String EXTRA_GOTO_MAIN_ON_SAVE = "extra_goto_main_on_save";
    public static final String START_TIME = "START TIME";
    /**
     * Query tokens double as bits of mOutstandingQueries: event 1, attendees 2, reminders 4,
     * calendars 8. TOKEN_ALL is all four bits (15), and CHECK_EVENT (16) lies outside them.
     */
    private static final int HANDLER_KEY = 0;
    private static final int TOKEN_CALENDARS = 8;
    private static final int TOKEN_ALL = 15;
    private static final int TOKEN_ATTENDEES = 2;
    private static final int TOKEN_EVENT = 1;
    private static final int TOKEN_REMINDERS = 4;
    private static final int TOKEN_UNITIALIZED = Integer.MIN_VALUE;
    private static final int CHECK_EVENT = 16;
    protected int preHeight;

    final void updateWeatherInfo() {
        this.mView.refreshDates();
    }

    private static final String TAG = "Cal_EditEventFragment";
    /**
     * Bit mask of query results still awaited. setModelIfDone clears one token's bits per call and
     * publishes the model when the mask reaches 0.
     */
    private int mOutstandingQueries = TOKEN_UNITIALIZED;
    /**
     * 0 means no edit scope has been chosen yet; displayEditWhichDialog only acts on 0, and new or
     * non-repeating events get 3.
     */
    int mModification = 0;

    /**
     * Set once setModelIfDone has published the model; from then on addTask runs tasks immediately
     * instead of queueing them.
     */
    private boolean modelDone;
    private static final boolean DEBUG = false;
    /**
     * Static, so it is shared by all instances. It is set false by the three-argument constructor
     * and true by the no-argument one, and it tells onCreateView to read its flag and intent from
     * the arguments.
     */
    public static boolean isFromFragmentMange = false;
    private static final String BUNDLE_KEY_MODEL = "key_model";
    private static final String BUNDLE_KEY_EDIT_STATE = "key_edit_state";
    private static final String BUNDLE_KEY_EVENT = "key_event";
    private static final String BUNDLE_KEY_EVENT_ID = "key_event_id";
    private static final String BUNDLE_KEY_EDIT_ON_LAUNCH = "key_edit_on_launch";
    private static final String BUNDLE_KEY_READ_ONLY = "key_read_only";
    public static int mUpdateToken = 1000;

    final Runnable onDeleteRunnable = new FinishRunnable(this);
    /**
     * handleEvent only saves on a navigation event while this is true.
     */
    boolean mSaveOnDetach;
    boolean mIsReadOnly = false;
    public boolean mShowModifyDialogOnLaunch = false;
    private final SaveTask mOnDone;
    private boolean mPreAllDay;
    private EventInfo mEvent;
    private Intent mIntent;

    // re-checks that the edited event still exists when the events table changes
    private final ContentObserver mObserver = new RunnableContentObserver(this.mHandler,
            new EventExistRunnable(this));

    /**
     * Runnables waiting for the model. They are run and cleared inside setModelIfDone's lock.
     */
    private List mAfterModleDoneTasks;

    /**
     * Keeps the event, read-only flag and intent for startQuery and onCreateView; the helpers that
     * need an Activity are made later in onAttach.
     */
    public EditEventFragment(EventInfo event, boolean viewOnly, Intent intent) {
        this.mSaveOnDetach = true;
        isFromFragmentMange = false;
        this.mActionBarListener = new ActionBarClickListener(this);
        this.mAfterModleDoneTasks = new ArrayList();
        this.mEvent = event;
        this.mIsReadOnly = viewOnly;
        this.mIntent = intent;
        this.mOnDone = new SaveTask(this);
    }

    /**
     * Synchronized, so concurrent query callbacks clear their bits one at a time. For an existing
     * event the mask starts at 15; event (1), attendees (2) and reminders (4) leave 8, and only
     * the calendars result reaches 0 and publishes.
     */
    final void setModelIfDone(int queryType) {
        synchronized (this) {
            this.mOutstandingQueries &= ~queryType;
            if (this.mOutstandingQueries == 0) {
                if (this.mRestoreModel != null) {
                    this.mModel = this.mRestoreModel;
                }

                // Only when the dialog was requested on launch and no scope is set: a repeating
                // event asks the user, and any other event takes 3 directly.
                if (this.mShowModifyDialogOnLaunch && this.mModification == 0) {
                    if (!TextUtils.isEmpty(this.mModel.rrule)) {
                        displayEditWhichDialog();
                        if (this.mModification == 1) {
                            this.mModel.originalSyncId = this.mModel.syncId;
                            this.mModel.originalId = this.mModel.id;
                        }
                    } else {
                        this.mModification = 3;
                    }
                }
                // The view gets the model and any saved view state before the queued tasks run, so
                // those tasks see a populated view.
                this.mView.setModel(this.mModel, this.mkeepViewStateBundle);
                this.mView.setModification(this.mModification);
                this.modelDone = true;
                for (Runnable task : (List<Runnable>) mAfterModleDoneTasks) {
                    task.run();
                }
                // Cleared after running so each task runs once; later addTask calls find modelDone
                // true and run at once.
                this.mAfterModleDoneTasks.clear();
            }
        }
    }

    /**
     * Used when the fragment manager recreates the fragment. The chained constructor resets the
     * static flag to false, so it must be set true afterwards.
     */
    public EditEventFragment() {
        this(null, false, null);
        isFromFragmentMange = true;

    }

    /**
     * Runs the task now if the model is already published, otherwise defers it to setModelIfDone.
     */
    public void addTask(java.lang.Runnable task) {
        if (modelDone) {
            task.run();
        } else {
            mAfterModleDoneTasks.add(task);
        }
    }

    /**
     * Presets the edit scope, so setModelIfDone will not ask again when the dialog-on-launch flag
     * is set.
     */
    public EditEventFragment(EventInfo event, boolean viewOnly, Intent intent, int modification) {
        this(event, viewOnly, intent);
        this.mModification = modification;
    }

    /**
     * Decides the event's source and times, sets mNewEvent, and then either publishes a new model
     * at once or starts the provider query. It must run after onAttach (mModel, mHelper, mHandler)
     * and after mView exists.
     */
    private void startQuery() {
        int justModel = 0;
        this.mUri = null;
        this.mBegin = -1;
        this.mEnd = -1;
        if (this.mEvent != null) {
            // A calendar file in the intent replaces the model with the importer's. justModel = 1
            // keeps the imported start and end from being overwritten below.
            if ("text/calendar".equals(this.mIntent.getType())
                    || "text/x-vcalendar".equalsIgnoreCase(this.mIntent.getType())) {
                EventImporter importer = new EventImporter(this.mContext);
                if (this.mIntent.getData() != null) {
                    importer.parse(this.mIntent);
                    this.mModel = importer.getModel();
                    justModel = 1;
                } else {
                    Toast.makeText(this.mContext, R.string.vcalendar_data_error, Toast.LENGTH_SHORT).show();
                    // Without data there is nothing to import, so the activity is finished and the
                    // rest of the setup is skipped.
                    this.mContext.finish();
                    return;
                }
            } else if (this.mEvent.id != -1) {
                this.mUri = ContentUris.withAppendedId(Events.CONTENT_URI, this.mEvent.id);
                this.mModel.id = this.mEvent.id;
            } else {
                // New event: it is all-day exactly when extraLong equals 16, and it gets the
                // default reminder.
                this.mModel.allDay = this.mEvent.extraLong == 16L;
                this.mModel.addDefaultReminder(this.mContext);
            }

            if (this.mEvent.startTime != null) {
                this.mBegin = this.mEvent.startTime.toMillis(true);
            }
            if (this.mEvent.endTime != null) {
                this.mEnd = this.mEvent.endTime.toMillis(true);
            }
            if (this.mEvent.calendarId != -1) {
                this.mModel.calendarId = this.mEvent.calendarId;
            }
        } else if (this.mEventBundle != null) {
            if (this.mEventBundle.id != -1) {
                this.mModel.id = this.mEventBundle.id;
                this.mUri = ContentUris.withAppendedId(Events.CONTENT_URI, this.mEventBundle.id);
            }
            this.mBegin = this.mEventBundle.start;
            this.mEnd = this.mEventBundle.end;
        }

        // Missing or non-positive start falls back to the constrained current time. An end before
        // the start gets the helper's default; for example, an end of -1 with any positive start
        // is recomputed.
        if (this.mBegin <= 0) {
            this.mBegin = this.mHelper.constrainStartTime(System.currentTimeMillis());
        }
        if (this.mEnd < this.mBegin) {
            this.mEnd = this.mHelper.computeDefaultEndTime(this.mBegin);
        }
        this.mNewEvent = this.mUri == null;

        if (this.mNewEvent) {
            if (justModel == 0) {
                this.mModel.start = this.mBegin;
                this.mModel.end = this.mEnd;
            }
            this.mModel.selfAttendeeStatus = 1;
            this.mModification = 3;
            this.mView.setModification(this.mModification);
            // Passing the mask itself clears every bit: Integer.MIN_VALUE & ~Integer.MIN_VALUE is
            // 0, so the model is published immediately.
            setModelIfDone(this.mOutstandingQueries);
        } else {
            this.mModel.calendarAccessLevel = 0;
            // All four bits are set before the event query starts, so setModelIfDone waits for
            // every token's result.
            this.mOutstandingQueries = TOKEN_ALL;
            setEventInfoChangeModel();
            this.mHandler.startQuery(TOKEN_EVENT, null, this.mUri, CalendarEventModel.EVENT_PROJECTION, null, null, null);
        }
        this.mView.showRepeatRows(false);
    }

    /**
     * The extra is removed before it is applied, so a later startQuery on the same intent does not
     * restore the change info twice.
     */
    private void setEventInfoChangeModel() {
        if (mIntent.getBooleanExtra("HasChangeInfo", false)) {
            mIntent.removeExtra("HasChangeInfo");
            EventChangeInfo changeEvent = new EventChangeInfo(mIntent);
            mView.setRestoreState(changeEvent);
        }
    }

    /**
     * Creates the settings watcher, batch helper, query handler and model before onCreateView
     * needs them.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;

        this.mCOnfigChangeSupporter = new SettingsWatcher(this.mContext, this);

        this.mHelper = new BatchOperationHelper(activity, this);

        this.mHandler = new EventQueryHandler(this, activity.getContentResolver());
        this.mModel = new CalendarEventModel(activity, this.mIntent);

        this.mInputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
        this.mUseCustomActionBar = true;
        // The view's title and calendar checks reach Done through the controller (type 65536).
        CalendarController.getInstance(activity).registerEventHandler(HANDLER_KEY, this);
    }

    public void setViewVisible(boolean visible) {
        mVisibility = visible ? View.VISIBLE : View.INVISIBLE;
        setVisibilityOnView();
    }

    private void setVisibilityOnView() {
        if (mRootView != null) {
            setChildrenVisibility(mVisibility, mRootView);
        }
    }

    /**
     * Recurses through the whole tree. Children that are GONE keep that state, but their
     * descendants are still updated; the root itself is never changed.
     */
    private void setChildrenVisibility(int visibility, View view) {
        if (view instanceof ViewGroup) {
            int childCount = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = ((ViewGroup) view).getChildAt(i);
                if (childAt.getVisibility() != View.GONE) {
                    childAt.setVisibility(visibility);
                }
                setChildrenVisibility(visibility, childAt);
            }
        }
    }

    /**
     * Order matters here: createTitleBar sets mCalendarLayout before EditEventView receives it,
     * and startQuery sets mNewEvent before the delete button's visibility is chosen.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // if created by the fragment manager, read the read-only flag and intent from the arguments
        if (isFromFragmentMange) {
            Bundle fragmentBundle = getArguments();
            this.mIsReadOnly = fragmentBundle.getBoolean("flag");
            this.mIntent = (Intent) fragmentBundle.getParcelable("intent");
        }

        if (this.mIsReadOnly) {
            this.mRootView = (ViewGroup) inflater
                    .inflate(R.layout.edit_event_single_column, null);
        } else {
            this.mRootView = (ViewGroup) inflater.inflate(R.layout.edit_event, null);
        }

        mResolver = getActivity().getContentResolver();

        createTitleBar(mRootView);
        this.mView = new EditEventView(this.mContext, this.mRootView, this.mOnDone,
                this.mCalendarLayout);
        this.mScrollView = (ListenableScrollView) this.mRootView
                .findViewById(R.id.scroll_view);
        this.mScrollView.setup(this.mContext);
        this.mScrollView.setWatchedViews(this.mView.titleEdit, this.mView.descriptionEdit);
        startQuery();
        // An event that is there can be deleted here, as much of a series as was chosen for the
        // edit; then this screen and the details close (onDeleteRunnable).
        this.mDeleteButton = (Button) this.mRootView.findViewById(R.id.delete_event);
        this.mDeleteButton.setVisibility(this.mNewEvent ? View.GONE : View.VISIBLE);
        this.mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The events observer is removed first, so the delete's own change does not
                // trigger an existence check on this screen.
                if (mOriginalModel != null) {
                    mContext.getContentResolver().unregisterContentObserver(mObserver);
                    mDeleteHelper = new AgendaEventLoader(mContext, mContext, false);
                    mDeleteHelper.deleteEvent(mBegin, mEnd, mOriginalModel, mModification, onDeleteRunnable);
                }
            }
        });

        this.mAttendTextView = (TextView) this.mRootView.findViewById(R.id.attendees);
        setVisibilityOnView();

        this.mWeatherContentObsever = new WeatherObserver(this.mHandler, this.mContext);
        WeatherUtils.registerWeatherObserver(this.mContext, this.mWeatherContentObsever);
        WeatherInfoHelper.getInstance().addObserver(this.mWeatherInfoObserver);
        WeatherInfoHelper.getInstance().requestUpdate(this.mContext, false);

        AccountSyncManager.getInstance(this.mContext).addListener(this.mView);

        // The organizer flag is read from the hosting activity's intent, not from mIntent. For
        // organizers the calendar cannot be changed.
        boolean isMeetingOrganizer = this.mContext.getIntent().getBooleanExtra(
                "isMeetingOrganizer", false);

        if (isMeetingOrganizer) {
            this.mCalendarLayout.findViewById(R.id.calendar_select).setVisibility(View.GONE);
            this.mCalendarLayout.setEnabled(false);
        }

        return this.mRootView;
    }

    /**
     * Wires done and cancel to the action bar listener and caps the calendar name so both buttons
     * fit. For example, a 1080 px screen with 200 px per button and a 40 px gap gives 1080 - 200 -
     * 200 - 80 = 600 px.
     */
    @SuppressWarnings({ "deprecation" })
    private void createTitleBar(View root) {
        this.mDoneButton = (TextView) root.findViewById(R.id.action_done);
        this.mDoneButton.setOnClickListener(this.mActionBarListener);
        TextView tvCancel = (TextView) root.findViewById(R.id.action_cancel);
        tvCancel.setOnClickListener(this.mActionBarListener);

        mCalendarLayout = root.findViewById(R.id.select_calendar_layout);
        TextView calName = (TextView) root.findViewById(R.id.calendar_name);
        float doneButtonsWidth = CalendarUtils.measureTextWidth(this.mDoneButton.getTextSize(),
                this.mDoneButton.getText().toString()) + getResources().getDrawable(
                R.drawable.button_normal).getIntrinsicWidth();
        float cancelButtonsWidth = CalendarUtils
                .measureTextWidth(tvCancel.getTextSize(), tvCancel.getText().toString()) + getResources()
                .getDrawable(R.drawable.button_normal).getIntrinsicWidth();
        int maxWidth = (int) (this.mContext.getResources().getDisplayMetrics().widthPixels
                - doneButtonsWidth
                - cancelButtonsWidth
                - this.mContext.getResources().getDimensionPixelSize(
                        R.dimen.button_to_calendar_name_view_width)
                * 2);
        calName.setMaxWidth(maxWidth);
    }

    /**
     * Undoes the weather and account sync registrations made in onCreateView.
     */
    public void onDestroyView() {
        AccountSyncManager.getInstance(this.mContext).removeListener(this.mView);
        WeatherUtils.unregisterWeatherObserver(this.mContext, this.mWeatherContentObsever);
        WeatherInfoHelper.getInstance().deleteObserver(this.mWeatherInfoObserver);
        super.onDestroyView();
    }

    /**
     * Changes made while paused were not observed, so the observer is re-registered and existence
     * is checked right away.
     */
    public void onResume() {
        super.onResume();
        this.mCOnfigChangeSupporter.checkForChanges();

        this.mView.setAllDayAnimated(true);
        this.mScrollView.setOverScrollListener(this);

        mContext.getContentResolver().registerContentObserver(Events.CONTENT_URI, true, mObserver);
        checkEventExist();
    }

    /**
     * New events have no URI, so only existing ones are queried. The CHECK_EVENT token sits
     * outside the outstanding-query bits.
     */
    final void checkEventExist() {
        if (!this.mNewEvent) {
            mHandler.startQuery(CHECK_EVENT, null, mUri, null, null, null, null);
        }
    }

    public void onPause() {
        super.onPause();

        this.mScrollView.removeOverScrollListener(this);
        mContext.getContentResolver().unregisterContentObserver(mObserver);
    }

    /**
     * Reads saved state before onCreateView runs startQuery. A restored model replaces the queried
     * one in setModelIfDone.
     */
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if (icicle != null) {
            if (icicle.containsKey(BUNDLE_KEY_MODEL)) {
                this.mRestoreModel = (CalendarEventModel) icicle.getSerializable(BUNDLE_KEY_MODEL);
            }
            if (icicle.containsKey(BUNDLE_KEY_EDIT_STATE)) {
                this.mModification = icicle.getInt(BUNDLE_KEY_EDIT_STATE);
            }
            if (icicle.containsKey(BUNDLE_KEY_EDIT_ON_LAUNCH)) {
                this.mShowModifyDialogOnLaunch = icicle.getBoolean(BUNDLE_KEY_EDIT_ON_LAUNCH);
            }
            if (icicle.containsKey(BUNDLE_KEY_EVENT)) {
                this.mEventBundle = (EventBundle) icicle.getSerializable(BUNDLE_KEY_EVENT);
            }
            if (icicle.containsKey(BUNDLE_KEY_READ_ONLY)) {
                this.mIsReadOnly = icicle.getBoolean(BUNDLE_KEY_READ_ONLY);
            }
            if (icicle.containsKey(BUNDLE_KEY_VIEW_STATE_BUNDLE)) {
                this.mkeepViewStateBundle = icicle.getBundle(BUNDLE_KEY_VIEW_STATE_BUNDLE);
            }
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!mUseCustomActionBar) {
            inflater.inflate(R.menu.edit_event_title_bar, menu);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return onActionBarItemSelected(item.getItemId());
    }

    /**
     * Always reports the item as handled, and ids other than cancel and done are ignored.
     */
    final boolean onActionBarItemSelected(int itemId) {
        switch (itemId) {
            case R.id.action_cancel:
                getActivity().finish();
                break;
            case R.id.action_done:
                doSave();
                break;
        }
        return true;
    }

    private boolean mCanSave = true;

    /**
     * When handleEvent has disabled saving, Done just closes the screen. Otherwise the observer is
     * removed so the save's own change is not taken as an external one, and SaveTask runs with a
     * code chosen by event kind.
     */
    public void doSave() {
        if (!this.mCanSave) {
            getActivity().finish();
            return;
        }
        mContext.getContentResolver().unregisterContentObserver(mObserver);

        if (!this.mNewEvent && !BatchOperationHelper.isForwardedMeetingForGmail(this.mModel)
                && !BatchOperationHelper.isMeeting(this.mModel)) {
            // Existing non-meeting events use code 1. Editable meetings that have an id and an
            // original model, and that the view accepts, first write their reminder changes
            // directly.
            int saveTag = 1;   // save
            if (BatchOperationHelper.isEditMeeting(this.mModel) && this.mModel.id != -1
                    && this.mOriginalModel != null && mView.canSaveEvent()) {
                // if it's meeting, only update the reminders if there is event id
                saveReminders();
                this.mOnDone.setDoneCode(saveTag);
                this.mOnDone.run();
            } else {
                this.mOnDone.setDoneCode(saveTag);
                this.mOnDone.run();
            }
        } else if (this.mView != null && this.mView.canSaveEvent()) {
            // New events and meetings the view accepts are inserted with SAVE_AND_INSERT; a scope
            // still at 0 becomes 3 first.
            if (this.mModification == 0) {
                this.mModification = 3;
            }
            this.mOnDone.setDoneCode(SAVE_AND_INSERT);
            this.mOnDone.run();
        } else {
            this.mOnDone.setDoneCode(1);
            this.mOnDone.run();
        }

        // A save into a hidden calendar makes that calendar visible.
        if (!this.mView.calendarInfo.visible) {
            BatchOperationHelper.showCalendar(mContext, this.mView.calendarInfo.id);
        }
    }

    private static final int SAVE_AND_INSERT = 3;
    private ContentResolver mResolver;
    private EventResultInfo resultInfo = new EventResultInfo();

    /**
     * Builds reminder operations from the difference between the current and original lists and
     * only submits them when the helper reports changes. hasAlarm is written only when it flips;
     * for example, two reminders against an original hasAlarm of false writes 1.
     */
    private void saveReminders()
    {
        ArrayList ops = new ArrayList(3);
        if (BatchOperationHelper.saveReminders(ops, this.mModel.id, this.mModel.reminders,
                this.mOriginalModel.reminders, false))
        {
            AsyncQueryBase modifyReminders = new AsyncQueryBase(getActivity());
            modifyReminders.startBatch(0, null, "com.android.calendar", ops, 0L);
            // set the hasAlarm column when the alarm state changed
            Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI,
                    this.mModel.id);
            boolean alarm = this.mModel.reminders.size() > 0;
            if (alarm != this.mOriginalModel.hasAlarm)
            {
                ContentValues value = new ContentValues();
                value.put("hasAlarm", alarm ? 1 : 0);
                modifyReminders.startUpdate(0, null, uri, value, null, null, 0L);
            }

        }
    }

    /**
     * Builds the scope choices. With a sync id and a later instance the items are modify_event,
     * modify_all and modify_all_following, and allIndex is 1. Without a sync id on the first
     * instance, only modify_all remains. Any previous dialog is dismissed before the new one is
     * shown.
     */
    protected void displayEditWhichDialog() {
        if (this.mModification == 0) {
            int allIndex;
            CharSequence[] items = null;
            boolean allowThisOnly = !TextUtils.isEmpty(this.mModel.syncId);
            if (allowThisOnly) {
                if (this.mModel.isFirstEventInSeries) {
                    items = new CharSequence[2];
                } else {
                    items = new CharSequence[3];
                }
                allIndex = 1;
                items[0] = this.mContext.getText(R.string.modify_event);
            } else {
                if (this.mModel.isFirstEventInSeries) {
                    items = new CharSequence[1];
                } else {
                    items = new CharSequence[2];
                }
                allIndex = 0;
            }
            int followingIndex = allIndex + 1;

            items[allIndex] = this.mContext.getText(R.string.modify_all);
            if (!this.mModel.isFirstEventInSeries) {
                items[followingIndex] = this.mContext.getText(R.string.modify_all_following);
            }
            if (this.mModifyDialog != null) {
                this.mModifyDialog.dismiss();
                this.mModifyDialog = null;
            }
            this.mModifyDialog = new AlertDialog.Builder(this.mContext)
                    .setTitle(R.string.edit_event_label)
                    .setItems(items,
                    new ModificationDialogListener(this, !allowThisOnly)).show();
            this.mModifyDialog.setOnCancelListener(new ModifyDialogCancelListener(this));
            return;
        }
    }

    /**
     * Moving an event to another calendar deletes it from the original calendar first, and
     * AfterDeleteRunnable continues from there. Otherwise the helper saves it, and a false return
     * finishes at once with the current id.
     */
    final void saveEvent() {
        if (this.mOriginalModel != null && this.mOriginalModel.calendarId != this.mModel.calendarId) {
            long start = this.mModel.originalStart;
            long end = this.mModel.originalEnd;
            final AgendaEventLoader deleteHelper = new AgendaEventLoader(this.mContext,
                    this.mContext, false);
            deleteHelper.deleteEvent(start, end, this.mOriginalModel,
                    this.mModification, new AfterDeleteRunnable(this));
        } else if (!this.mHelper.saveEvent(this.mModel,
                this.mOriginalModel, this.mModification)) {
            setResultAndFinish(this.mModel.id);
        }
    }

    boolean isEmptyNewEvent() {
        if (mOriginalModel != null) {
            return false;
        }
        return isEmpty();
    }

    /**
     * Empty means title, location and description are null or blank after trimming, and the
     * picture id is 0 or has no stored label. A whitespace-only title therefore counts as empty.
     */
    private boolean isEmpty() {
        return (this.mModel.title == null || this.mModel.title
                .trim().length() <= 0)
                && (this.mModel.pictureId == 0 || !EventLabels.hasLabel(this.mContext,
                        this.mModel.pictureId))
                && (this.mModel.location == null || this.mModel.location
                        .trim().length() <= 0)
                && (this.mModel.description == null || this.mModel.description
                        .trim().length() <= 0);
    }

    /**
     * Detaches the model from the view and dismisses an open scope dialog, so it is not left
     * attached to a finishing activity.
     */
    public void onDestroy() {
        CalendarController.getInstance(this.mContext).deregisterEventHandler(HANDLER_KEY);
        if (this.mView != null) {
            this.mView.loadEvent((CalendarEventModel) null);
        }
        if (this.mModifyDialog != null) {
            this.mModifyDialog.dismiss();
            this.mModifyDialog = null;
        }

        super.onDestroy();
    }

    private Observer mWeatherInfoObserver = new com.android.calendar.event.WeatherObserver(this);

    public void eventsChanged() {
    }

    /**
     * fillModelFromUI runs first so unsaved edits are serialized. mEventBundle is built from
     * mEvent, so a recreated instance without an EventInfo can still find the event's id and
     * times.
     */
    public void onSaveInstanceState(Bundle out) {
        this.mView.fillModelFromUI(false);
        out.putSerializable(BUNDLE_KEY_MODEL, this.mModel);
        out.putInt(BUNDLE_KEY_EDIT_STATE, this.mModification);
        out.putBundle(BUNDLE_KEY_VIEW_STATE_BUNDLE, createViewStateBundle());
        if (this.mEventBundle == null && this.mEvent != null) {
            this.mEventBundle = new EventBundle();
            this.mEventBundle.id = this.mEvent.id;
            if (this.mEvent.startTime != null) {
                this.mEventBundle.start = this.mEvent.startTime.toMillis(true);
            }
            if (this.mEvent.endTime != null) {
                this.mEventBundle.end = this.mEvent.endTime.toMillis(true);
            }
        }
        out.putBoolean(BUNDLE_KEY_EDIT_ON_LAUNCH, this.mShowModifyDialogOnLaunch);
        out.putSerializable(BUNDLE_KEY_EVENT, this.mEventBundle);
        out.putBoolean(BUNDLE_KEY_READ_ONLY, this.mIsReadOnly);
    }

    /**
     * Only the view's repeatEnabled flag is kept; it returns in mkeepViewStateBundle and is passed
     * to setModel.
     */
    private Bundle createViewStateBundle() {
        Bundle outS = new Bundle();
        outS.putBoolean(BUNDLE_KEY_SHOW_DETAL, this.mView.repeatEnabled);
        return outS;
    }

    public long getSupportedEventTypes() {
        // 66080 = 65536 + 512 + 32; handleEvent acts on 65536 and 32.
        return 66080L;
    }

    /**
     * Navigation saves with code 2 when the view can save. Event type 65536 enables or disables
     * Done and mCanSave together, dimming the button to half alpha when disabled.
     */
    public void handleEvent(EventInfo event) {
        if (event.eventType == CalendarController.EVENT_GO_TO && this.mSaveOnDetach) {
            if (this.mView != null && this.mView.canSaveEvent()) {
                this.mOnDone.setDoneCode(2);
                this.mOnDone.run();
            }
        } else {
            if (event.eventType == 65536L) {
                this.mDoneButton.setEnabled(event.enabled);
                this.mCanSave = event.enabled;
                if (event.enabled) {
                    this.mDoneButton.setAlpha(1.0f);
                } else {
                    this.mDoneButton.setAlpha(0.5f);
                }
            }
        }
    }

    /**
     * Only existing events on an attached fragment are handled. The id comes from the first result
     * whose URI path starts with the events path, and stays -1 when there is none.
     */
    public void onBatchComplete(int token, Object cookie, ContentProviderResult[] results) {
        if (results != null && !this.mNewEvent && getActivity() != null) {
            long eventId = -1;
            for (int i = 0; i < results.length; i++) {
                Uri uri = results[i].uri;
                if (uri != null && uri.getPath().startsWith(Events.CONTENT_URI.getPath())) {
                    eventId = ContentUris.parseId(results[i].uri);
                    break;
                }
            }
            // The details the edit screen was opened from show the event as it was: they close
            // too, as after a delete (FinishRunnable).
            if (EventInfoActivity._instance != null) {
                EventInfoActivity._instance.finish();
            }
            setResultAndFinish(eventId);
        }
    }

    /**
     * Returns OK with the edit info, filled with the id and the view model's start and end, and
     * then closes the activity.
     */
    private void setResultAndFinish(long eventId) {
        Intent intent = new Intent();
        intent.putExtra("EditInfo", this.resultInfo);
        Activity activity = getActivity();
        activity.setResult(Activity.RESULT_OK, intent);
        setResultInfo(eventId);
        activity.finish();
    }

    private void setResultInfo(long eventId) {
        this.resultInfo.setEventId(eventId);
        this.resultInfo.setStartTime(this.mView.model.start);
        this.resultInfo.setEndTime(this.mView.model.end);
    }

    /**
     * Start-time views always refresh; bit 8 also refreshes the dates. For example, action 9 does
     * both, while action 1 does only the first.
     */
    public void doAction(int action) {
        if (this.mView != null) {
            this.mView.refreshStartTimeViews();
            if ((action & 8) == 8) {
                this.mView.refreshDates();
            }
        }
    }

    private int mScrollYRecrod = 0;

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY,
            int oldMaxY) {
        int deltaY = scrollY - mScrollYRecrod;
        // Keeps the last scrollY so each call measures its change from the previous over-scroll.
        mScrollYRecrod = scrollY;
        if (scrollY > 0 && scrollY < oldMaxY
                && (mView.locationView.hasFocus() || mView.descriptionEdit.hasFocus())) {
            if (deltaY > 0) {
            }

        }
    }
}
