/*
 * Runs the event editing screen: it binds a CalendarEventModel into title, time, time-zone,
 * all-day, reminder, repeat, location, attendee and calendar widgets, and writes the widgets back
 * into the model on save. setModel loads the model (a null model only shows the loading message),
 * loadEventTime and updateCalendarViews resolve the chosen calendar, and fillModelFromUI copies
 * the UI state back, turning all-day events into UTC midnights. startTime, endTime and
 * originalTimeZone are shared state that the labels, the pickers and the save path all read, so a
 * zone change must renormalize both times. Pickers, popups and delayed work report back through
 * eventHandler and small listener objects that call into this view, and the all-day switch starts
 * animations that also reset the reminder.
 */
package com.android.calendar.event;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.calendar.AccountSyncListener;
import com.android.calendar.CalendarController;
import com.android.calendar.CalendarEventModel;
import com.android.calendar.CalendarUtils;
import com.android.calendar.DateTimeUtils;
import com.android.calendar.EventInfo;
import com.android.calendar.ReminderEntry;
import com.android.calendar.TimeZoneFormatter;
import com.android.calendar.TimeZoneItem;
import com.android.calendar.account.AccountUtils;
import com.android.calendar.account.CalendarInfo;
import com.android.calendar.attendee.AttendBean;
import com.android.calendar.dateparse.CalendarColors;
import com.android.calendar.dateparse.CalendarDialogs;
import com.android.calendar.dateparse.CalendarLog;
import com.android.calendar.dateparse.InputUtil;
import com.android.calendar.dateparse.PickerOptions;
import com.android.calendar.recurrence.RecurrenceConverter;
import com.android.calendar.smartisanwidget.SwitchEx;
import com.android.calendar.time.TimeOffset;
import com.android.calendar.time.XCalendarProperty;
import com.android.calendar.time.ZonedTime;
import com.android.calendar.widget.BasePopup;
import com.android.calendar.widget.BubbleListBuilder;
import com.android.calendar.widget.CalendarPickerPopup;
import com.android.calendar.widget.TimeZoneLabelHelper;
import com.android.calendar.widget.ThemedDialog;
import com.android.calendar.widget.OnCalendarChosenListener;
import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EditEventView implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener,
        View.OnClickListener, AccountSyncListener, OnCalendarChosenListener {
    /**
     * The event being edited, null until setModel receives one; fillModelFromUI, hasChanges and
     * updateView check it for null before use.
     */
    public CalendarEventModel model;
    public Activity activity;
    View rootView;
    private AlertDialog accountDialog;
    /**
     * Receives a done code and is then run to close the screen; the codes set here are 1, and 2 or
     * 3 from setCalendarsCursor.
     */
    private SaveTask actionCallback;
    private static StringBuilder formatBuilder = new StringBuilder(50);
    private static Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    CalendarPickerPopup calendarPicker;
    CalendarInfo calendarInfo;
    private ThemedDialog timePicker;
    private AlertDialog timeZoneDialog;
    private Cursor calendarCursor;
    private IconPicker reminderPicker;
    /**
     * Read once in the constructor; when true a BubbleListBuilder replaces the clickable calendar
     * row, and updateCalendarViews selects the calendar there instead of painting the color and
     * name.
     */
    private boolean quickSwapCalendar = false;
    /**
     * Loaded in setModel from the "preferences_default_reminder" string, with -1 mapped to -2880;
     * onAllDayChanged falls back to it for timed events.
     */
    private int defaultReminder;
    public static String notifyNewEventKey = "notify_new_event";
    /**
     * Copied from calendarInfo in updateCalendarViews; used both for the star icon and for the
     * calendar color drawable.
     */
    private int calendarColor;
    /**
     * Set when an all-day animation starts; while it is true, onAllDayChanged defers further
     * switch changes through scheduleDelayedRefresh.
     */
    boolean animating;
    /**
     * Last all-day state handled by onAllDayChanged; a call with the same value returns without
     * doing anything.
     */
    private boolean allDayChecked;
    protected int starStatus;
    public int colorIndex = -1;
    // -2880 stands for "no reminder"
    public int reminderMinutes = -1;
    /**
     * Compared with the repeat label in hasChanges; while null, the label counts as unchanged only
     * if it reads the does_not_repeat text.
     */
    String repeatSummary = null;
    /**
     * Working recurrence rule, copied from model.rrule in setModel; fillModelFromUI converts it to
     * the saved zone only for user saves, and updateAttendeesRow clears it once its end has
     * passed.
     */
    public String recurrenceRule;
    /**
     * Zone of the loaded model, or the device zone if the model has none; used as the source zone
     * when the recurrence rule is converted on save.
     */
    String modelTimeZone;
    /**
     * Set by showRepeatRows; it gates the repeat-row animation and whether location or description
     * may raise the keyboard.
     */
    public boolean repeatEnabled = false;
    /**
     * All-day state as last applied; onAllDayChanged shifts the end day only when the new state
     * differs from it, and setViewStates hides the time-zone row while it is true.
     */
    boolean wasAllDay = false;
    boolean keyboardVisible;
    /**
     * The value fillModelFromUI saves as model.location; it comes from model.location or
     * setReminderText, not from what locationView shows.
     */
    String eventReminderText;
    /**
     * Set through setModification; the value 1 makes fillModelFromUI drop the rule and
     * setViewStates disable the repeat row, and any other non-zero value with a modifiable event
     * makes the rows editable.
     */
    private int repeatMode = 0;
    private boolean savingInProgress = false;
    private XCalendarProperty timeFormatter = new XCalendarProperty();
    private ProgressDialog progressDialog;
    private ArrayList reminderList = new ArrayList<>(0);
    /**
     * Rebuilt on each fillModelFromUI call, so it holds no more than one ReminderEntry, the one
     * for reminderMinutes.
     */
    private ArrayList reminderModels = new ArrayList<>();
    private KeyguardManager keyguardManager;
    private TimeZoneFormatter timeZoneAdapter;
    private ArrayList availabilityValues;
    private ArrayList availabilityLabels;
    private boolean startTimeShown = false;
    private ContentResolver contentResolver = null;
    /**
     * Left, top, right and bottom padding of repeatView from construction, put back by
     * setViewStates after the background is swapped.
     */
    private int[] viewPaddings = new int[4];
    /**
     * Shared width of both time buttons, and also the distance the all-day animations slide the
     * date and time buttons.
     */
    private int timeButtonWidth;
    /**
     * Calendar the event will be saved into; a value of zero or less makes loadEventTime defer the
     * lookup to a posted runnable.
     */
    private long calendarId;
    List attendees;
    private boolean tabletLayout;
    /**
     * Start of the range from the moment the date/time picker opens, or -1 before then;
     * refreshDates shows these values while the picker is up.
     */
    long savedStartMillis = -1L;
    /**
     * Scratch times whose zone is copied from startTime and endTime when a picker opens;
     * setStartFromPicker writes into tempEndTime so endTime is left unchanged.
     */
    ZonedTime tempStartTime = new ZonedTime();
    long savedEndMillis = -1L;
    private ZonedTime tempEndTime = new ZonedTime();
    /**
     * Receives picker results and delayed messages (20 for the all-day refresh, 33 when the
     * calendar disappears) and runs posted runnables.
     */
    private Handler eventHandler = new EventUpdateHandler(this);
    /**
     * Duration in milliseconds of the slide animations; applyRecurrenceState sets it to 0 for a
     * moment so that restored state jumps without animating.
     */
    int animationDuration = 250;
    SharedPreferences preferences;
    TextView loadingMessage;
    ScrollView scrollView;
    ImageButton pictureButton;
    ImageView calendarColorView;
    TextView calendarNameView;
    private View calendarRow;
    BubbleListBuilder calendarSelector;
    public EditText titleEdit;
    private ImageView starView;
    TextView titleTipsView;
    View locationRow;
    TextView locationView;
    AutoCompleteTextView descriptionEdit;
    Button startTimeButton;
    Button startDateButton;
    TextView startWeatherView;
    private View startTimeImage;
    LinearLayout endTimeLayout;
    Button endDateButton;
    Button endTimeButton;
    TextView endWeatherView;
    private View endTimeImage;
    TextView endLabelView;
    View timeZoneRow;
    TextView timeZoneView;
    public SwitchEx allDaySwitch;
    View reminderRow;
    public TextView reminderView;
    View repeatRow;
    TextView repeatView;
    View calendarSelectorWrapper;
    View attendeesRow;
    TextView attendeesView;
    View editGroup;
    View descriptionRow;
    LinearLayout allDayRow;
    /**
     * Zone used to format every time label and to save timed events; selectTimeZone and
     * setTimeZone replace it, and an all-day user save sets it to "UTC".
     */
    String originalTimeZone;
    /**
     * Working start and end of the event; both should carry originalTimeZone, which is why every
     * zone change writes their timezone field.
     */
    ZonedTime startTime;
    ZonedTime endTime;

    private com.android.common.Rfc822Validator attendeeHelper;

    /**
     * Redraws the four date and time labels from startTime and endTime and gives all eight
     * start/end views the same click listener, so a tap on any of them opens showDateTimePicker.
     */
    private void updateTimeFields() {
        long startMillis = startTime.toMillis(false);
        long endMillis = endTime.toMillis(false);
        setDateTimeText(startDateButton, startWeatherView, startMillis);
        setDateTimeText(endDateButton, endWeatherView, endMillis);
        setTimeText(startTimeButton, startMillis);
        setTimeText(endTimeButton, endMillis);
        startDateButton.setOnClickListener(timeClickListener);
        endDateButton.setOnClickListener(timeClickListener);
        startWeatherView.setOnClickListener(timeClickListener);
        startTimeImage.setOnClickListener(timeClickListener);
        startTimeButton.setOnClickListener(timeClickListener);
        endTimeButton.setOnClickListener(timeClickListener);
        endWeatherView.setOnClickListener(timeClickListener);
        endTimeImage.setOnClickListener(timeClickListener);
    }

    /**
     * Status 0 shows the plain icon; any other value shows a star tinted by calendarColor, so
     * updateCalendarViews calls this again after the calendar color is known.
     */
    void setStarStatus(int status) {
        if (status == 0) {
            starView.setImageResource(R.drawable.detail_emg_normal);
            return;
        }
        starView.setImageResource(CalendarColors.getStarIcon(calendarColor));
    }

    /**
     * The width comes from EventViewUtils, is set on both time buttons so they line up, and is
     * kept for the slide animations.
     */
    private void updateTimeButtonWidths() {
        timeButtonWidth = EventViewUtils.getEventTimeWidth(activity);
        startTimeButton.getLayoutParams().width = timeButtonWidth;
        endTimeButton.getLayoutParams().width = timeButtonWidth;
    }

    /**
     * Reuses the adapter if it exists and only moves its reference time, rebinds it to the
     * time-zone dialog if that dialog was built, and selects originalTimeZone; selectTimeZone
     * ignores any index outside the adapter.
     */
    private void setupTimeZoneAdapter(long millis) {
        if (this.timeZoneAdapter == null) {
            this.timeZoneAdapter = new TimeZoneFormatter(this.activity, originalTimeZone, millis);
        } else {
            this.timeZoneAdapter.setTime(millis);
        }
        if (this.timeZoneDialog != null) {
            this.timeZoneDialog.getListView().setAdapter(this.timeZoneAdapter);
        }
        this.timeZoneRow.setOnClickListener(new TimezoneClickListener(this));
        selectTimeZone(this.timeZoneAdapter.getIndexOfTimeZone(originalTimeZone));
    }

    private void setupPictureClick() {
        this.pictureButton.setOnClickListener(new DelayedActionClickListener(this));
    }

    private void setupCalendarClick() {
        this.calendarRow.setOnClickListener(new DelayedTaskClickListener(this));
    }

    final void showCalendarSelector() {
        showPicker(getCalendarSelector() /* BasePopup */, this.calendarRow /* anchor */);
    }

    /**
     * Shows the popup below the anchor unless it is already up, so repeated taps do not stack
     * popups.
     */
    private void showPicker(BasePopup popup, View anchor) {
        if (!popup.isShowing()) {
            popup.show(anchor);
        }
    }

    /**
     * Built lazily once; on later calls it is only told the current calendarId, so the popup marks
     * the calendar in use now.
     */
    private CalendarPickerPopup getCalendarSelector() {
        if (this.calendarPicker == null) {
            this.calendarPicker = new CalendarPickerPopup(this.activity, this.calendarId);
            this.calendarPicker.setOnCalendarSelectedListener(new CalendarAccountListener(this));
        } else {
            this.calendarPicker.setCalendarId(this.calendarId);
        }
        return this.calendarPicker;
    }

    final void showReminderPicker() {
        showPicker(getReminderPicker(), this.pictureButton);
    }

    private IconPicker getReminderPicker() {
        if (this.reminderPicker == null) {
            this.reminderPicker = new IconPicker(this.activity);
            this.reminderPicker.setOnIconSelectedListener(new IntResultListener(this));
            this.reminderPicker.setOnClearListener(new ResetCallback(this));
        }
        // The clear action is re-evaluated on every call and is offered only while the picture
        // button shows a drawable.
        this.reminderPicker.setClearEnabled(this.pictureButton.getDrawable() != null);
        return this.reminderPicker;
    }

    /**
     * A null id clears the button and stores 0 in reminderIcon, which fillModelFromUI saves as
     * pictureId.
     */
    public void setPicture(Integer num) {
        if (num != null) {
            this.pictureButton.setImageResource(num.intValue());
            this.reminderIcon = num.intValue();
            return;
        }
        this.pictureButton.setImageDrawable(null);
        this.reminderIcon = 0;
    }

    /**
     * Works out whether the event has content (an icon, or a title that is not blank after
     * trimming) and sends it to CalendarController as an EventInfo; it sends only when forced, on
     * the first call, or when the result differs from lastValidState.
     */
    public void setAllDayAnimated(boolean force) {
        boolean hasContent;
        if (reminderIcon == 0 && (titleEdit == null || String.valueOf(titleEdit.getText()).trim().isEmpty())) {
            hasContent = false;
        } else {
            hasContent = true;
        }
        // lastValidState starts as null, so the first call always sends; for example, typing a
        // first letter into an empty title changes false to true and sends once, and later letters
        // send nothing.
        if (force || lastValidState == null || hasContent != lastValidState.booleanValue()) {
            lastValidState = hasContent;
            CalendarController controller = CalendarController.getInstance(this.activity);
            EventInfo eventInfo = new EventInfo();
            eventInfo.eventType = 65536L;
            eventInfo.enabled = hasContent;
            controller.sendEvent(this.activity, eventInfo);
        }
    }

    private void refreshRecurrence() {
        ZonedTime time = startTime;
        Resources resources = activity.getResources();
        String[] dayNames = {DateUtils.getDayOfWeekString(1, 20), DateUtils.getDayOfWeekString(2, 20),
                DateUtils.getDayOfWeekString(3, 20), DateUtils.getDayOfWeekString(4, 20),
                DateUtils.getDayOfWeekString(5, 20), DateUtils.getDayOfWeekString(6, 20),
                DateUtils.getDayOfWeekString(7, 20)};
        resources.getStringArray(R.array.ordinal_labels);
        if (!RecurrenceConverter.isSimpleRule(timeFormatter)) {}
        resources.getString(R.string.weekly);
        int weekOfMonth = (time.monthDay - 1) / 7;
        resources.getString(R.string.monthly_on_day_count);
        resources.getString(R.string.monthly_on_day);
        time.toMillis(false);
        resources.getString(R.string.yearly);
        if (DateFormat.is24HourFormat(activity)) {}
        // The repeat label is refreshed from startTime through updateRecurrenceText.
        updateRecurrenceText();
    }

    void updateRecurrenceText() {
        updateRepeatText(startTime.toMillis(true));
    }

    /**
     * The rule text is formatted against a fresh ZonedTime in originalTimeZone at the given
     * instant, so the label follows the zone now selected.
     */
    void updateRepeatText(long millis) {
        ZonedTime zonedTime = new ZonedTime(originalTimeZone);
        zonedTime.set(millis);
        repeatView.setText(RecurrenceConverter.getRepeatString(activity, recurrenceRule, zonedTime, true));
    }

    /**
     * While the time picker is open, the labels show the saved picker snapshot and the picker is
     * refreshed; otherwise they show the current startTime and endTime.
     */
    public void refreshDates() {
        if (this.timePicker != null && this.timePicker.isShowing()) {
            setDateTimeText(this.startDateButton, this.startWeatherView, this.savedStartMillis);
            setDateTimeText(this.endDateButton, this.endWeatherView, this.savedEndMillis);
            dismissTimePicker();
        } else {
            setDateTimeText(this.startDateButton, this.startWeatherView, this.startTime.toMillis(true));
            setDateTimeText(this.endDateButton, this.endWeatherView, this.endTime.toMillis(true));
        }
    }

    public void dismissTimePicker() {
        if (this.timePicker != null && this.timePicker.isShowing()) {
            this.timePicker.refresh();
        }
    }

    /**
     * Applies the picker offset to endTime into tempEndTime and shows the result on the end labels
     * only; endTime itself is not changed here, and an end outside the supported range is rebased
     * onto the maximum date before display.
     */
    void setStartFromPicker(TimeOffset timeOffset) {
        ZonedTime.addOffset(timeOffset, this.endTime, this.tempEndTime);
        this.savedEndMillis = this.tempEndTime.toMillis(true);
        if (!DateTimeUtils.isWithinSupportedRange(this.savedEndMillis)) {
            this.savedEndMillis = DateTimeUtils.rebaseOntoMaxDate(this.savedEndMillis);
        }
        setDateTimeText(this.endDateButton, this.endWeatherView, this.savedEndMillis);
        setTimeText(this.endTimeButton, this.savedEndMillis);
    }

    /**
     * Saving goes ahead only with a model and either a calendar id of 0 or more or an existing
     * model uri; otherwise false is returned without touching the model.
     */
    public boolean canSaveEvent() {
        return (model != null && (calendarId >= 0L || model.uri != null)) ? saveEvent() : false;
    }

    /**
     * Records a use of the current icon with IconPicker; when no icon is set (reminderIcon is 0)
     * nothing is recorded.
     */
    public void clearPicture() {
        if (this.reminderIcon != 0) {
            IconPicker.recordIconClick(activity, this.reminderIcon);
        }
    }

    /**
     * Wires every view from the root and calendar-row views, sets the device zone as
     * originalTimeZone, and ends with loadEvent(null) so the loading message shows until a model
     * arrives.
     */
    public EditEventView(Activity activity, View view, SaveTask weatherCheckedListener,
            View calendarRow) {
        this.translateY = activity.getResources().getDimensionPixelSize(R.dimen.editevent2_translateY);
        this.activity = activity;
        this.rootView = view;
        this.actionCallback = weatherCheckedListener;
        // Settings come from the shared "com.android.calendar_preferences" file, which setModel
        // and onAllDayChanged also read for reminder defaults.
        this.preferences = this.activity.getSharedPreferences("com.android.calendar_preferences", 0);
        this.quickSwapCalendar = this.preferences.getBoolean("quick_swap_calendar", false);
        keyguardManager = (KeyguardManager) activity.getSystemService("keyguard");
        loadingMessage = (TextView) view.findViewById(R.id.loading_message);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        pictureButton = (ImageButton) view.findViewById(R.id.activity_pic);
        calendarColorView = (ImageView) calendarRow.findViewById(R.id.calendar_color);
        calendarNameView = (TextView) calendarRow.findViewById(R.id.calendar_name);
        this.calendarRow = calendarRow;
        // In quick-swap mode the calendar row turns into a disabled header reading edit or create,
        // depending on the intent's "isEdit" extra, and calendar choices go through the bubble
        // selector, which calls onCalendarChosen.
        if (this.quickSwapCalendar) {
            boolean booleanExtra = activity.getIntent().getBooleanExtra("isEdit", false);
            this.calendarSelector = new BubbleListBuilder(activity, this, (LinearLayout) view.findViewById(R.id.account_layout));
            this.calendarColorView.setVisibility(View.GONE);
            if (booleanExtra) {
                this.calendarNameView.setText(R.string.event_edit);
            } else {
                this.calendarNameView.setText(R.string.event_create);
            }
            calendarRow.findViewById(R.id.calendar_select).setVisibility(View.GONE);
            calendarRow.setEnabled(false);
        } else {
            setupCalendarClick();
        }
        this.titleEdit = (EditText) view.findViewById(R.id.title);
        this.titleEdit.addTextChangedListener(new TitleTextWatcher(this));
        this.starView = (ImageView) view.findViewById(R.id.star_status);
        this.starView.setOnClickListener(new AllDayToggleListener(this));
        this.titleTipsView = (TextView) view.findViewById(R.id.title_tips);
        this.locationRow = view.findViewById(R.id.location_linearlayout);
        this.locationView = (TextView) this.locationRow.findViewById(R.id.content);
        this.locationRow.setVisibility(View.VISIBLE);
        this.descriptionEdit = (AutoCompleteTextView) view.findViewById(R.id.description);
        View findViewById = view.findViewById(R.id.start_time_layout);
        this.startTimeButton = (Button) findViewById.findViewById(R.id.time);
        this.startDateButton = (Button) findViewById.findViewById(R.id.date);
        this.startWeatherView = (TextView) findViewById.findViewById(R.id.weather_info);
        this.startTimeImage = findViewById.findViewById(R.id.select_time_img);
        this.endTimeLayout = (LinearLayout) view.findViewById(R.id.end_time_layout);
        this.endDateButton = (Button) this.endTimeLayout.findViewById(R.id.date);
        this.endTimeButton = (Button) this.endTimeLayout.findViewById(R.id.time);
        this.endWeatherView = (TextView) this.endTimeLayout.findViewById(R.id.weather_info);
        this.endTimeImage = this.endTimeLayout.findViewById(R.id.select_time_img);
        this.endLabelView = (TextView) this.endTimeLayout.findViewById(R.id.label);
        this.endLabelView.setText(this.activity.getString(R.string.edit_event_to_label));
        this.endTimeLayout.setBackgroundResource(R.drawable.sub_item_back_middle_selector);
        updateTimeButtonWidths();
        this.timeZoneRow = view.findViewById(R.id.timezone_button_row);
        this.timeZoneView = (TextView) this.timeZoneRow.findViewById(R.id.content);
        this.allDaySwitch = (SwitchEx) view.findViewById(R.id.is_all_day);
        this.reminderRow = view.findViewById(R.id.reminders_rows);
        this.reminderView = (TextView) this.reminderRow.findViewById(R.id.content);
        this.repeatRow = (LinearLayout) view.findViewById(R.id.repeats_linearlayout);
        this.repeatView = (TextView) this.repeatRow.findViewById(R.id.content);
        this.calendarSelectorWrapper = view.findViewById(R.id.calendar_selector_wrapper);
        this.attendeesRow = view.findViewById(R.id.add_attendees_row);
        this.attendeesView = (TextView) this.attendeesRow.findViewById(R.id.content);
        this.editGroup = view.findViewById(R.id.edit_group_2);
        this.descriptionRow = view.findViewById(R.id.description_row);
        this.allDayRow = (LinearLayout) view.findViewById(R.id.all_day_row);
        // Each view's original background is kept in its tag so that setViewStates can put it back
        // after the view has been restyled.
        this.titleEdit.setTag(this.titleEdit.getBackground());
        this.locationView.setTag(this.locationView.getBackground());
        this.descriptionEdit.setTag(this.descriptionEdit.getBackground());
        this.repeatView.setTag(this.repeatView.getBackground());
        this.attendeesView.setTag(this.attendeesView.getBackground());
        this.viewPaddings[0] = this.repeatView.getPaddingLeft();
        this.viewPaddings[1] = this.repeatView.getPaddingTop();
        this.viewPaddings[2] = this.repeatView.getPaddingRight();
        this.viewPaddings[3] = this.repeatView.getPaddingBottom();
        this.editableViews.add(this.titleEdit);
        this.editableViews.add(this.locationView);
        this.editableViews.add(this.descriptionEdit);
        this.editableViews.add(this.attendeesView);
        this.titleTipsView.setText(buildTipText());
        this.startViews.add(view.findViewById(R.id.all_day_row));
        this.startViews.add(findViewById);
        this.tabletLayout = activity.getResources().getBoolean(R.bool.tablet_config);
        // Start and end begin in the device zone; setModel later moves them to the model's zone.
        originalTimeZone = CalendarUtils.getTimeZone(activity, null);
        this.startTime = new ZonedTime(originalTimeZone);
        this.endTime = new ZonedTime(originalTimeZone);
        this.attendeeHelper = new com.android.common.Rfc822Validator(null);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this));
        setupPictureClick();
        loadEvent(null);
    }

    /**
     * Declared after the constructor but initialized before its body runs, so the constructor can
     * add to these lists; startViews are shown and editableViews enabled by setViewStates.
     */
    ArrayList startViews = new ArrayList<>();
    ArrayList editableViews = new ArrayList<>();

    /**
     * Last content state sent by setAllDayAnimated; null means nothing has been sent yet.
     */
    private Boolean lastValidState = null;
    /**
     * Drawable resource id of the chosen picture, or 0 when none is set.
     */
    int reminderIcon;

    /**
     * Removes the reminder row that holds the clicked view.
     */
    @Override
    public void onClick(View view) {
        // Each reminder row is a LinearLayout holding the clicked view and sitting inside another
        // LinearLayout; the row is removed from the screen and from reminderList before the
        // add-reminder button is refreshed against model.reminderLimit.
        LinearLayout parent = (LinearLayout) view.getParent();
        ((LinearLayout) parent.getParent()).removeView(parent);
        reminderList.remove(parent);
        updateRemindersCount(reminderList.size());
        EventViewUtils.updateAddReminderButton(rootView, reminderList, model.reminderLimit);
    }

    /**
     * Cancelling the progress dialog forgets it and clears the saving flag; cancelling the account
     * dialog closes the screen with done code 1.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (dialog == progressDialog) {
            progressDialog = null;
            savingInProgress = false;
        } else if (dialog == accountDialog) {
            actionCallback.setDoneCode(1);
            actionCallback.run();
        }
    }

    /**
     * Any button on the account dialog closes the screen with code 1; the button index -1 also
     * opens the add-account settings, limited to the calendar authority.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == accountDialog) {
            actionCallback.setDoneCode(1);
            actionCallback.run();
            if (which == -1) {
                Intent intent = new Intent("android.settings.ADD_ACCOUNT_SETTINGS");
                intent.putExtra("authorities", new String[]{"com.android.calendar"});
                intent.addFlags(335544320);
                activity.startActivity(intent);
            }
        } else if (dialog == timeZoneDialog && which >= 0 && which < timeZoneAdapter.getCount()) {
            selectTimeZone(which);
            dialog.dismiss();
        }
    }

    public boolean saveEvent() {
        return fillModelFromUI(true);
    }

    /**
     * Copies the widgets into the model in a fixed order: account, calendar, star, reminder, text
     * fields, attendees, times, zone, then rule. It returns false with no model, or when the
     * chosen calendar cannot be found, in which case the activity is also finished.
     */
    public boolean fillModelFromUI(boolean fromUser) {
        boolean saved = false;
        if (model != null) {
            reminderModels.clear();
            // Account fields are copied only for new events (id 0 or less), so an existing event
            // keeps its account.
            if (calendarInfo != null && model.id <= 0L) {
                model.accountName = calendarInfo.accountName;
                model.accountType = calendarInfo.accountType;
            }
            // When the calendar changed, calendarInfo is looked up by id if needed and its id,
            // label and owner are written to the model, with the owner also used as organizer.
            if (model.calendarId != calendarId) {
                if (calendarInfo == null) {
                    calendarInfo = CalendarInfo.getCalendarById(activity, calendarId, true);
                }
                if (calendarInfo == null) {
                    activity.finish();
                    return saved;
                }
                model.calendarId = calendarInfo.id;
                model.calendarDisplayName = calendarInfo.getLabel(activity);
                model.ownerAccount = calendarInfo.ownerAccount;
                model.organizer = calendarInfo.ownerAccount;
            }
            model.starStatus = starStatus;
            // A reminderMinutes of -2880 saves no reminder and sets hasAlarm to false; any other
            // value saves exactly one ReminderEntry.
            if (reminderMinutes != -2880) {
                reminderModels.add(ReminderEntry.create(reminderMinutes));
            }
            model.reminders = reminderModels;
            model.hasAlarm = reminderMinutes != -2880;
            model.title = titleEdit.getText().toString().trim();
            model.allDay = allDaySwitch.isChecked();
            model.location = eventReminderText;
            model.description = descriptionEdit.getText().toString().trim();
            model.pictureId = reminderIcon;
            if (TextUtils.isEmpty(model.location)) {
                model.location = null;
            }
            if (TextUtils.isEmpty(model.description)) {
                model.description = null;
            }
            // Attendees are written only while their row is visible, which updateAttendeesRow
            // allows for non-local calendars; otherwise any existing list is cleared.
            if (attendeesRow.getVisibility() == View.VISIBLE) {
                model.addAttendees(attendees, attendeeHelper);
            } else if (model.attendeesList != null) {
                model.attendeesList.clear();
            }
            // User saves of all-day events store midnights in UTC and set originalTimeZone to
            // "UTC" as well, so later calls in this view see that zone too.
            if (model.allDay && fromUser) {
                originalTimeZone = "UTC";
                startTime.hour = 0;
                startTime.minute = 0;
                startTime.second = 0;
                startTime.timezone = originalTimeZone;
                model.start = startTime.normalize(true);
                endTime.hour = 0;
                endTime.minute = 0;
                endTime.second = 0;
                endTime.timezone = originalTimeZone;
                // The shown end date is inclusive, so a day (86400000 ms) is added: start and end
                // both on the 10th give an end at midnight of the 11th. If the end is before the
                // start, say the 8th against a start on the 10th, the end becomes start plus one
                // day, midnight of the 11th.
                long endMillis = endTime.normalize(true) + 86400000L;
                if (endMillis < model.start) {
                    model.end = model.start + 86400000L;
                } else {
                    model.end = endMillis;
                }
            } else {
                // Timed events, and all-day events not saved by the user, keep originalTimeZone;
                // both times get the zone before toMillis so the instants match the chosen zone.
                startTime.timezone = originalTimeZone;
                endTime.timezone = originalTimeZone;
                model.start = startTime.toMillis(true);
                if (!repeatEnabled) {
                    logSetEndTime();
                }
                // For an all-day event filled without the user, an end at hour 0 and second 0 is
                // also treated as an inclusive last day and moved one day forward.
                if (model.allDay && endTime.hour == 0 && endTime.second == 0) {
                    model.end = endTime.toMillis(true) + 86400000L;
                } else {
                    model.end = endTime.toMillis(true);
                }
            }
            model.timezone = originalTimeZone;
            // With repeatMode 1 the rule is dropped; otherwise, on user saves, the rule is moved
            // from modelTimeZone to the saved zone at the start instant and then adjusted by
            // EventModelHelper before being stored.
            if (repeatMode == 1) {
                model.rrule = null;
            } else {
                if (fromUser && !TextUtils.isEmpty(recurrenceRule)) {
                    recurrenceRule = RecurrenceConverter.convertTimeZone(recurrenceRule, modelTimeZone, model.timezone,
                            startTime.toMillis(true));
                    recurrenceRule = EventModelHelper.updateRecurrenceRule(model, recurrenceRule);
                }
                model.rrule = recurrenceRule;
            }
            // Only timed events record their zone in the adapter's recent list, so the "UTC" of
            // all-day saves is not added.
            if (!model.allDay) {
                timeZoneAdapter.saveRecentTimeZone(originalTimeZone);
            }
            saved = true;
        }
        return saved;
    }

    private void logSetEndTime() {
        Log.e("CAL_EditEventView", "setEndTime!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    }

    /**
     * Replaces the "[icon]" marker of the tip text with the badge image.
     */
    private CharSequence buildTipText() {
        // If the marker is missing the plain string is returned; otherwise the six marker
        // characters are covered by the small badge image.
        String tip = activity.getResources().getString(R.string.edit_event_tip);
        CharSequence text = tip;
        int start = tip.indexOf("[icon]");
        int end = start + "[icon]".length();
        if (start != -1) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            builder.setSpan(new ImageSpan(activity, R.drawable.badge_small, 0), start, end, 17);
            text = builder;
        }
        return text;
    }

    /**
     * Availability values and labels come from resources; they are adjusted for the model only
     * when it has an availability value.
     */
    private void loadAvailability() {
        Resources resources = activity.getResources();
        availabilityValues = CalendarUtils.getIntegerList(resources, R.array.availability_values);
        availabilityLabels = CalendarUtils.getStringList(resources, R.array.availability);
        if (model.availability != null) {
            EventViewUtils.prepareAvailability(availabilityValues, availabilityLabels, model.availability);
        }
    }

    /**
     * Compares the widgets with the model field by field and stops at the first difference; with
     * no model it reports no changes.
     */
    public boolean hasChanges() {
        boolean changed = false;
        int icon = this.reminderIcon;
        String title = titleEdit.getText().toString();
        long startMillis = startTime.toMillis(true);
        long endMillis = endTime.toMillis(true);
        boolean allDay = allDaySwitch.isChecked();
        String timezone = originalTimeZone;
        String repeatText = repeatView.getText().toString();
        String location = locationView.getText().toString();
        String description = descriptionEdit.getText().toString();
        if (model != null) {
            if (model.pictureId != icon) {
                changed = true;
            } else if (!title.equals(model.title == null ? "" : model.title)) {
                changed = true;
            } else if (model.start != startMillis) {
                changed = true;
            } else if (model.end != endMillis) {
                changed = true;
            } else if (model.allDay != allDay) {
                changed = true;
            } else if (!model.timezone.equals(timezone)) {
                changed = true;
            } else if (repeatSummary != null && !repeatSummary.contains(repeatText)) {
                changed = true;
            } else if (repeatSummary == null && !repeatText.equals(activity.getString(R.string.does_not_repeat))) {
                changed = true;
            } else if (TextUtils.isEmpty(location) && !TextUtils.isEmpty(model.location)) {
                changed = true;
            } else if (!TextUtils.isEmpty(location) && !location.equals(activity.getString(R.string.no_reminder))
                    && !location.equals(model.location)) {
                changed = true;
            } else if (TextUtils.isEmpty(description) && !TextUtils.isEmpty(model.description)) {
                changed = true;
            } else if (!TextUtils.isEmpty(description) && !description.equals(model.description)) {
                changed = true;
            }
        }
        return changed;
    }

    public void loadEvent(CalendarEventModel model) {
        setModel(model, null);
    }

    /**
     * A null model shows the loading message and leaves every field untouched.
     */
    public void setModel(CalendarEventModel model, Bundle savedState) {
        // Loads a model in order: star, defaults, times in the model zone, all-day adjustments,
        // calendar, zone list, reminder, rule, availability, picture, text fields, click
        // listeners, labels, attendees, then restored state and the all-day listener.
        this.model = model;
        if (model == null) {
            setContentVisible(false);
        } else {
            starStatus = this.model.starStatus;
            setStarStatus(starStatus);
            // Defaults are applied after the star is read and before the times and zone are taken
            // from the model.
            EventModelHelper.setModelDefaults(model);
            long begin = model.start;
            long end = model.end;
            originalTimeZone = model.timezone;
            if (model.timezone == null) {
                modelTimeZone = CalendarUtils.getTimeZone(activity, null);
            } else {
                modelTimeZone = model.timezone;
            }
            // Times of 0 or less leave the working times as they were, for example the device-zone
            // values set in the constructor.
            if (begin > 0L) {
                startTime.timezone = originalTimeZone;
                startTime.set(begin);
                startTime.normalize(true);
            }
            if (end > 0L) {
                endTime.timezone = originalTimeZone;
                endTime.set(end);
                endTime.normalize(true);
            }
            String rrule = model.rrule;
            if (!TextUtils.isEmpty(rrule)) {
                timeFormatter.parseRule(rrule);
            }
            wasAllDay = model.allDay;
            // An all-day event hides the time buttons and time-zone row and moves both times to
            // the device zone.
            if (model.allDay) {
                allDaySwitch.setChecked(true);
                allDayChecked = true;
                startTimeButton.setVisibility(View.GONE);
                endTimeButton.setVisibility(View.GONE);
                originalTimeZone = CalendarUtils.getTimeZone(activity, null);
                startTime.timezone = originalTimeZone;
                endTime.timezone = originalTimeZone;
                endTime.normalize(true);
                // Stored all-day ends are exclusive midnights, so the shown end goes back a day:
                // an end at 00:00 on the 6th shows as the 5th, and fillModelFromUI adds the day
                // back on save.
                if (endTime.hour == 0 && endTime.minute == 0 && endTime.second == 0) {
                    endTime.monthDay--;
                    endTime.normalize(true);
                }
                timeZoneRow.setVisibility(View.GONE);
                allDayRow.setBackgroundResource(R.drawable.calendar_sub_item_back_ground_bottom);
            } else {
                allDaySwitch.setChecked(false);
                allDayChecked = false;
            }
            // Resolves the model's calendar first so calendarId and calendarInfo are set before
            // the zone list and the later views use them.
            loadEventTime(this.model.calendarId);
            setupTimeZoneAdapter(startTime.normalize(true));
            // The preference is stored as a string, with "-2880" when unset; the value -1 is also
            // treated as no reminder.
            defaultReminder = Integer.valueOf(preferences.getString("preferences_default_reminder", "-2880"));
            if (defaultReminder == -1) {
                defaultReminder = -2880;
            }
            // Only method-1 reminders count and the last one wins: entries of 10 and then 30
            // minutes with method 1 give 30; with no alarm, or no such entry, -2880 is shown.
            if (this.model.reminders != null && this.model.hasAlarm) {
                reminderMinutes = -2880;
                for (ReminderEntry reminder : (ArrayList<ReminderEntry>) this.model.reminders) {
                    if (reminder.method == 1) {
                        reminderMinutes = reminder.getMinutes();
                    }
                }
                reminderView.setText(EventViewUtils.getReminderTextOrLabel(activity, reminderMinutes, false, model.allDay));
            } else {
                reminderMinutes = -2880;
                reminderView.setText(EventViewUtils.getReminderTextOrLabel(activity, reminderMinutes, false, model.allDay));
            }
            recurrenceRule = this.model.rrule;
            loadAvailability();
            setPicture(Integer.valueOf(model.pictureId));
            if (model.title != null) {
                titleEdit.setTextKeepState(model.title);
                titleEdit.setSelection(titleEdit.length());
            }
            // A null location leaves eventReminderText unchanged and shows the no_reminder text,
            // which hasChanges treats as empty.
            if (model.location != null) {
                eventReminderText = model.location;
                locationView.setTextKeepState(model.location);
            } else {
                locationView.setText(activity.getString(R.string.no_reminder));
            }
            if (model.description != null) {
                descriptionEdit.setTextKeepState(model.description);
            }
            repeatRow.setOnClickListener(new RepeatClickListener(this));
            reminderRow.setOnClickListener(new ReminderClickListener(this));
            attendeesRow.setOnClickListener(new AddAttendeeClickListener(this));
            locationRow.setOnClickListener(new LocationClickListener(this));
            // Time labels and listeners are refreshed after the all-day state and zone are
            // settled, so they show the final working times.
            updateTimeFields();
            refreshRecurrence();
            attendees = new ArrayList<>();
            if (this.model.attendeesList != null) {
                for (AttendBean attendee
                        : (Collection<AttendBean>) this.model.attendeesList.values()) {
                    attendees.add(attendee);
                }
            }
            updateAttendeesText();
            // Content is shown before applyRecurrenceState so that its restored values and
            // animations act on visible views.
            setContentVisible(true);
            applyRecurrenceState();
            // A second lookup with the calendarId field, which by now holds the calendar resolved
            // above or the one set by restored state.
            loadEventTime(calendarId);
            // The listener is attached after the switch has been set from the model and from
            // restored state in this pass.
            allDaySwitch.setOnCheckedChangeListener(new ToggleCheckListener(this));
            // Forced so the content state is sent for every newly loaded model.
            setAllDayAnimated(true);
            showKeyboard();
        }
    }

    /**
     * Switches between the scroll view and the loading message; exactly one of them is visible.
     */
    private void setContentVisible(boolean visible) {
        if (visible) {
            scrollView.setVisibility(View.VISIBLE);
            loadingMessage.setVisibility(View.GONE);
        } else {
            scrollView.setVisibility(View.GONE);
            loadingMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the activity 300 ms after hiding the keyboard if it is up, or at once otherwise.
     */
    void startActivityDelayed(Intent intent, int requestCode) {
        runAfterKeyboardHidden(new StartActivityRunnable(this, intent, requestCode), 300);
    }

    /**
     * Runs the action at once, or after a delay once the soft keyboard is being hidden.
     */
    void runAfterKeyboardHidden(Runnable runnable, int delay) {
        if (keyboardVisible) {
            hideKeyboard();
            eventHandler.postDelayed(new DeferredRunnable(this, runnable), delay);
        } else {
            runnable.run();
        }
    }

    public void setAttendees(List attendees) {
        this.attendees = attendees;
        updateAttendeesText();
    }

    /**
     * Removes any pending refresh message before posting a new one, so rapid switch flips leave
     * one message due 50 ms later.
     */
    final void scheduleDelayedRefresh() {
        eventHandler.removeMessages(20);
        eventHandler.sendEmptyMessageDelayed(20, 50L);
    }

    /**
     * Keeps the cursor; with an empty or null cursor a pending save is cancelled, and nothing more
     * happens unless the screen is user-visible.
     */
    public void setCalendarsCursor(Cursor cursor, boolean userVisible) {
        int exitCode = 1;
        calendarCursor = cursor;
        if (cursor == null || cursor.getCount() == 0) {
            if (savingInProgress) {
                progressDialog.cancel();
            }
            if (!userVisible) {
                return;
            }
        }
        if (savingInProgress) {
            progressDialog.cancel();
            if (canSaveEvent() && saveEvent()) {
                // The done code combines 2 with 1 when user-visible: visible gives 3, not visible
                // gives 2.
                int flags = !userVisible ? 0 : exitCode;
                actionCallback.setDoneCode(flags | 2);
                actionCallback.run();
            } else if (userVisible) {
                actionCallback.setDoneCode(1);
                actionCallback.run();
            } else if (CalendarLog.isLoggable(3)) {
                Log.d("CAL_EditEventView", "SetCalendarsCursor:Save failed and unable to exit view");
            }
        }
    }

    /**
     * Called for calendar choices from the popup and the bubble selector, and refreshes every
     * calendar-dependent view.
     */
    public void setCalendarInfo(CalendarInfo info) {
        calendarInfo = info;
        updateCalendarViews();
    }

    /**
     * An id of 0 or less is not looked up now; a LoadEventRunnable is posted 100 ms later instead,
     * otherwise the info is loaded and the views updated at once.
     */
    public void loadEventTime(long calendarId) {
        this.calendarId = calendarId;
        if (this.calendarId <= 0L) {
            eventHandler.postDelayed(new LoadEventRunnable(this), 100L);
        } else {
            calendarInfo = loadCalendarInfo();
            updateCalendarViews();
        }
    }

    /**
     * Relies on calendarInfo being non-null, which updateCalendarViews checks. Non-local calendars
     * show the attendee row, and a recurrence whose end has already finished is dropped with the
     * repeat label refreshed.
     */
    private void updateAttendeesRow() {
        if (!calendarInfo.isLocal && !AccountUtils.isLocalAccountType(calendarInfo.accountType)) {
            attendeesRow.setVisibility(View.VISIBLE);
            XCalendarProperty recurrenceEnd = RecurrenceConverter.getRecurrenceEnd(recurrenceRule, startTime);
            if (recurrenceEnd != null && recurrenceEnd.isFinished()) {
                recurrenceRule = null;
                updateRecurrenceText();
            }
        } else {
            attendeesRow.setVisibility(View.GONE);
        }
    }

    /**
     * A missing calendar finishes the activity; otherwise color, id, attendee row and star are
     * updated before either the bubble selector or the color and name views.
     */
    final void updateCalendarViews() {
        if (calendarInfo == null) {
            activity.finish();
        } else {
            calendarColor = calendarInfo.color;
            calendarId = calendarInfo.id;
            updateAttendeesRow();
            setStarStatus(starStatus);
            if (quickSwapCalendar) {
                calendarSelector.selectCalendar(calendarId);
            } else {
                calendarColorView.setImageDrawable(activity.getResources().getDrawable(
                        CalendarColors.getColorDrawable(calendarColor)));
                calendarNameView.setText(calendarInfo.getLabel(activity));
            }
        }
    }

    final CalendarInfo loadCalendarInfo() {
        return CalendarInfo.getCalendarById(activity, calendarId, true);
    }

    /**
     * Events that cannot be modified are always laid out with mode 0, whatever repeatMode holds.
     */
    public void updateView() {
        if (model != null) {
            if (EventModelHelper.canModifyEvent(model)) {
                setViewStates(repeatMode);
            } else {
                setViewStates(0);
            }
        }
    }

    /**
     * A non-zero mode on a modifiable event makes start views visible and editable views enabled,
     * restoring backgrounds from tags; otherwise only the reminder row may be hidden.
     */
    private void setViewStates(int mode) {
        if (mode != 0 && EventModelHelper.canModifyEvent(model)) {
            for (View view : (ArrayList<View>) startViews) {
                // The time-zone row stays hidden for events last set to all-day.
                if (wasAllDay && view == timeZoneRow) {
                    continue;
                }
                view.setVisibility(View.VISIBLE);
            }
            for (View view : (ArrayList<View>) editableViews) {
                view.setEnabled(true);
                if (view.getTag() != null) {
                    view.setBackgroundDrawable((Drawable) view.getTag());
                }
            }
            repeatView.setBackgroundDrawable((Drawable) repeatView.getTag());
            repeatView.setPadding(viewPaddings[0], viewPaddings[1], viewPaddings[2], viewPaddings[3]);
            // The repeat view is enabled only for events without an original sync id.
            if (model.originalSyncId == null) {
                repeatView.setEnabled(true);
            }
            locationRow.setVisibility(View.VISIBLE);
            descriptionRow.setVisibility(View.VISIBLE);
        } else if (!EventModelHelper.canAddReminders(model)) {
            reminderRow.setVisibility(View.GONE);
        }
        // Applied after either branch, so exceptions with an original sync id and repeatMode 1
        // keep the repeat row disabled.
        if (model.originalSyncId != null || repeatMode == 1) {
            repeatRow.setEnabled(false);
            repeatView.setEnabled(false);
        }
    }

    /**
     * Stores the mode and re-lays out the rows; this is how callers change repeatMode.
     */
    public void setModification(int mode) {
        repeatMode = mode;
        updateView();
    }

    /**
     * A null list leaves the text alone; two or more attendees show their count (3 shows "3"), one
     * shows that attendee's name, and none shows the hint.
     */
    private void updateAttendeesText() {
        if (attendees != null) {
            attendeesView.setText(null);
            if (attendees.size() > 1) {
                attendeesView.append("" + attendees.size());
            } else if (attendees.size() == 1) {
                String name = ((AttendBean) attendees.get(0)).getName();
                attendeesView.append(name == null ? "" : name);
            } else {
                attendeesView.append(activity.getString(R.string.hint_attendees));
            }
        }
    }

    private void updateRemindersCount(int count) {}

    /**
     * Date labels and their companion text are bound in originalTimeZone, so they change after a
     * zone switch.
     */
    void setDateTimeText(TextView dateView, TextView weatherView, long millis) {
        TimeZoneLabelHelper.bindTimeZone(activity, dateView, weatherView, millis, originalTimeZone);
    }

    void setTimeText(TextView view, long millis) {
        view.setText(DateTimeUtils.formatTime(activity, millis, originalTimeZone));
    }

    /**
     * Ignores positions outside the adapter; a valid pick becomes originalTimeZone, is applied to
     * both times with normalization, and is marked as current in the adapter.
     */
    private void selectTimeZone(int position) {
        if (position >= 0 && position < timeZoneAdapter.getCount()) {
            TimeZoneItem item = (TimeZoneItem) timeZoneAdapter.getItem(position);
            // The label is the item text from "GMT" up to, but not including, the first ")": for a
            // text such as "Kolkata (GMT+05:30)" it shows "GMT+05:30", so the item text must
            // contain both with ")" after "GMT".
            int start = item.toString().indexOf("GMT");
            int end = item.toString().indexOf(")");
            String label = item.toString().substring(start, end);
            timeZoneView.setText(label);
            originalTimeZone = item.timeZoneId;
            startTime.timezone = originalTimeZone;
            startTime.normalize(true);
            endTime.timezone = originalTimeZone;
            endTime.normalize(true);
            timeZoneAdapter.setCurrentTimeZone(originalTimeZone);
        }
    }

    /**
     * Handles each new all-day value once: it shifts an end at midnight by a day, slides the time
     * buttons out or in, animates the repeat rows if enabled, and resets the reminder.
     */
    protected void onAllDayChanged(boolean isAllDay) {
        if (isAllDay != this.allDayChecked) {
            // A change arriving while an animation runs is deferred through a delayed message
            // instead of being dropped.
            if (this.animating) {
                scheduleDelayedRefresh();
                return;
            }
            this.allDayChecked = isAllDay;
            this.animating = true;
            int defaultReminderMinutes;
            if (isAllDay) {
                long endMillis;
                // Turning all-day on with an end at 00:00 shows the previous day as the inclusive
                // last day, but only when the state actually changes; the reverse branch adds the
                // day back.
                if (this.endTime.hour == 0 && this.endTime.minute == 0) {
                    if (this.wasAllDay != isAllDay) {
                        this.endTime.monthDay--;
                    }
                    endMillis = this.endTime.normalize(true);
                    setDateTimeText(this.endDateButton, this.endWeatherView, endMillis);
                    setTimeText(this.endTimeButton, endMillis);
                }
                animateTranslation(this.startTimeButton);
                animateTranslation(this.endTimeButton);
                ObjectAnimator startDateAnimator = ObjectAnimator.ofFloat(this.startDateButton, "translationX",
                        new float[] { 0.0f, this.timeButtonWidth });
                startDateAnimator.addListener(new SectionAnimationEndAdapter(this));
                startDateAnimator.setDuration(this.animationDuration);
                ObjectAnimator endDateAnimator = ObjectAnimator.ofFloat(this.endDateButton, "translationX",
                        new float[] { 0.0f, this.timeButtonWidth });
                endDateAnimator.setDuration(this.animationDuration);
                startDateAnimator.start();
                endDateAnimator.start();
            } else {
                long endMillis;
                if (this.endTime.hour == 0 && this.endTime.minute == 0) {
                    if (this.wasAllDay != isAllDay) {
                        this.endTime.monthDay++;
                    }
                    endMillis = this.endTime.normalize(true);
                    setDateTimeText(this.endDateButton, this.endWeatherView, endMillis);
                    setTimeText(this.endTimeButton, endMillis);
                }
                this.startTimeButton.setVisibility(View.VISIBLE);
                this.endTimeButton.setVisibility(View.VISIBLE);
                animateTranslation(this.startTimeButton);
                animateTranslation(this.endTimeButton);
                ObjectAnimator startDateAnimator = ObjectAnimator.ofFloat(this.startDateButton, "translationX",
                        new float[] { this.timeButtonWidth, 0.0f });
                startDateAnimator.setDuration(this.animationDuration);
                startDateAnimator.addListener(new SecondSectionAnimationEndAdapter(this));
                ObjectAnimator endDateAnimator = ObjectAnimator.ofFloat(this.endDateButton, "translationX",
                        new float[] { this.timeButtonWidth, 0.0f });
                endDateAnimator.setDuration(this.animationDuration);
                startDateAnimator.start();
                endDateAnimator.start();
            }
            if (this.repeatEnabled) {
                animateRepeatRow(isAllDay);
            }
            // For events with an alarm going all-day, the reminder is the base preference minus
            // the offset (540 by default): a base of 1440 gives 900, while a base of -2880 keeps
            // no reminder. Timed events, and events without an alarm, use defaultReminder.
            if (this.model.hasAlarm) {
                if (isAllDay) {
                    int offset = this.preferences.getInt("key_all_day_reminder_offset_time", 540);
                    defaultReminderMinutes = this.preferences.getInt("key_all_day_reminder_base_time", -2880);
                    if (defaultReminderMinutes == -2880) {
                        this.reminderMinutes = -2880;
                    } else {
                        this.reminderMinutes = defaultReminderMinutes - offset;
                    }
                } else {
                    this.reminderMinutes = this.defaultReminder;
                }
            } else {
                this.reminderMinutes = this.defaultReminder;
            }
            this.reminderView.setText(EventViewUtils.getReminderTextOrLabel(this.activity, reminderMinutes, false, isAllDay));
            this.wasAllDay = isAllDay;
        }
    }

    /**
     * Background chosen for the repeat animation; when leaving all-day it is also put on the
     * all-day row at once.
     */
    int repeatBackground;
    final Paint paint = new Paint();
    private int translateY;
    /**
     * Moves the time-zone row's bottom edge by one all-day row height and slides the reminder row
     * and edit group by the same amount, so the rows below close or open the gap.
     */
    private void animateRepeatRow(boolean isAllDay) {
        ObjectAnimator objectAnimator;
        int endY;
        int startY;
        if (isAllDay) {
            repeatBackground = R.drawable.calendar_sub_item_back_ground_bottom;
            objectAnimator = ObjectAnimator.ofInt(timeZoneRow, "bottom",
                    new int[] { allDayRow.getBottom() + allDayRow.getHeight(), allDayRow.getBottom() });
            // Going all-day slides the lower rows from 0 up to minus the row height, for example 0
            // to -120 for a 120-pixel row; leaving all-day runs from -120 back to 0.
            endY = 0 - allDayRow.getHeight();
            startY = 0;
        } else {
            repeatBackground = R.drawable.calendar_sub_item_back_ground_middle;
            // This branch only runs when isAllDay is false, so the ternary always picks its second
            // value.
            timeZoneRow.setVisibility(isAllDay ? 8 : 0);
            objectAnimator = ObjectAnimator.ofInt(timeZoneRow, "bottom",
                    new int[] { allDayRow.getBottom(), allDayRow.getBottom() + allDayRow.getHeight() });
            startY = 0 - allDayRow.getHeight();
            allDayRow.setBackgroundResource(repeatBackground);
            allDayRow.setPadding(0, 0, 0, 0);
            endY = 0;
        }
        objectAnimator.setDuration(250L);
        objectAnimator.addListener(new VisibilityAnimatorListener(this, isAllDay));
        objectAnimator.start();
        animateTranslationY(startY, endY, reminderRow, editGroup);
    }

    /**
     * Each view gets its own 250 ms animation from start to end, with a listener that receives
     * that view.
     */
    private void animateTranslationY(int start, int end, View... views) {
        for (View view : views) {
            ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", new float[] {start, end});
            translationY.setDuration(250L);
            translationY.start();
            translationY.addListener(new TranslationResetListener(this, view));
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener exists before any call
     * to updateTimeFields.
     */
    private View.OnClickListener timeClickListener = new DelayedViewClickListener(this);

    /**
     * The direction follows the switch: when checked the target slides from 0 to timeButtonWidth,
     * otherwise back from timeButtonWidth to 0, each with its own end listener.
     */
    public void animateTranslation(Object target) {
        if (this.allDaySwitch.isChecked()) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationX", new float[] { 0.0f,
                    this.timeButtonWidth });
            animator.setDuration(this.animationDuration);
            animator.start();
            animator.addListener(new TranslationInListener(this));
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationX",
                new float[] { this.timeButtonWidth, 0.0f });
        animator.setDuration(this.animationDuration);
        animator.start();
        animator.addListener(new TranslationOutListener(this));
    }

    /**
     * Shows location, end time and repeat rows, styles the all-day row as bottom or middle, and
     * adds the end layout and time-zone row to startViews for setViewStates; each call appends
     * them again.
     */
    public void showRepeatRows(boolean show) {
        this.repeatEnabled = true;
        this.titleEdit.setImeOptions(5);
        this.locationView.setVisibility(View.VISIBLE);
        this.endTimeLayout.setVisibility(View.VISIBLE);
        this.repeatRow.setVisibility(View.VISIBLE);
        if (this.allDaySwitch.isChecked()) {
            this.rootView.findViewById(R.id.all_day_row).setBackgroundResource(
                    R.drawable.calendar_sub_item_back_ground_bottom);
            this.timeZoneRow.setVisibility(View.GONE);
        } else {
            this.rootView.findViewById(R.id.all_day_row).setBackgroundResource(
                    R.drawable.calendar_sub_item_back_ground_middle);
            this.timeZoneRow.setVisibility(View.VISIBLE);
        }
        this.startViews.add(this.endTimeLayout);
        this.startViews.add(this.timeZoneRow);
    }

    private EventChangeInfo restoreState;

    public void setRestoreState(EventChangeInfo eventChangeInfo) {
        this.restoreState = eventChangeInfo;
    }

    /**
     * Restored state is applied once: it overrides the times, the calendar, the all-day switch
     * without animation, the star and the status, and is then cleared.
     */
    private void applyRecurrenceState() {
        if (this.restoreState != null) {
            this.startTime.set(this.restoreState.getStartTime());
            this.endTime.set(this.restoreState.getEndTime());
            this.startTime.normalize(true);
            this.endTime.normalize(true);
            // Restored all-day ends at midnight are shown as the previous day, the same way
            // setModel shows stored ends.
            if (this.allDaySwitch.isChecked() && this.endTime.hour == 0 && this.endTime.minute == 0) {
                this.endTime.monthDay--;
                this.endTime.normalize(true);
            }
            if (this.restoreState.getCalendarId() != -1L && this.restoreState.getCalendarId() != this.calendarId) {
                loadEventTime(this.restoreState.getCalendarId());
            }
            refreshStartTimeViews();
            refreshEndTimeViews();
            // The duration is zeroed only around the switch change so that onAllDayChanged jumps
            // straight to its end positions.
            int previousDuration = this.animationDuration;
            this.animationDuration = 0;
            this.allDaySwitch.setChecked(this.restoreState.isAllDay());
            onAllDayChanged(this.restoreState.isAllDay());
            this.animationDuration = previousDuration;
            this.starStatus = this.restoreState.getStarStatus();
            this.model.status = this.restoreState.getStatus();
            setStarStatus(this.starStatus);
            // When the restored all-day state differs from the model's and the event has an alarm,
            // the reminder is reset to the default for the restored state.
            if (this.model.allDay != this.restoreState.isAllDay() && this.model.hasAlarm) {
                this.reminderMinutes = EventViewUtils.getDefaultReminderMinutes(this.restoreState.isAllDay());
                this.reminderView.setText(EventViewUtils.getReminderTextOrLabel(this.activity, this.reminderMinutes,
                        false, this.restoreState.isAllDay()));
            }
            this.restoreState = null;
        }
    }

    /**
     * Updates the time text of both buttons and reapplies the shared button width.
     */
    public void refreshStartTimeViews() {
        setTimeText(this.startTimeButton, this.startTime.toMillis(true));
        setTimeText(this.endTimeButton, this.endTime.toMillis(true));
        updateTimeButtonWidths();
    }

    /**
     * Updates the date labels of both start and end from the working times.
     */
    public void refreshEndTimeViews() {
        setDateTimeText(this.startDateButton, this.startWeatherView, this.startTime.toMillis(true));
        setDateTimeText(this.endDateButton, this.endWeatherView, this.endTime.toMillis(true));
    }

    /**
     * Saves the current range first so refreshDates can show it while the picker is up. Start
     * views open picker 1 with no options; end views open picker 2 with options based on the
     * start; a date picker is used for all-day events and a time picker otherwise.
     */
    void showDateTimePicker(View view) {
        this.tempStartTime.timezone = this.startTime.timezone;
        this.tempEndTime.timezone = this.endTime.timezone;
        this.savedStartMillis = this.startTime.toMillis(true);
        this.savedEndMillis = this.endTime.toMillis(true);
        // Views that are neither start nor end views open no picker, though the saved range is
        // still updated.
        if (view != this.startDateButton && view != this.startTimeButton && view != this.startWeatherView
                && view != this.startTimeImage) {
            if (view == this.endDateButton || view == this.endTimeButton || view == this.endWeatherView
                    || view == this.endTimeImage) {
                PickerOptions pickerOptions = new PickerOptions(this.startTime.toMillis(true), this.activity);
                if (this.allDaySwitch.isChecked()) {
                    pickerOptions.setAllDay(true);
                    this.timePicker = CalendarDialogs.showDatePicker(this.activity, this.eventHandler, 2, this.endTime,
                            this.activity.getString(R.string.chose_end_time), pickerOptions);
                } else {
                    this.timePicker = CalendarDialogs.showTimePicker(this.activity, this.eventHandler, 2, this.endTime,
                            this.activity.getString(R.string.chose_end_time), pickerOptions);
                }
            }
        } else if (this.allDaySwitch.isChecked()) {
            this.timePicker = CalendarDialogs.showDatePicker(this.activity, this.eventHandler, 1, this.startTime,
                    this.activity.getString(R.string.chose_start_time), null);
        } else {
            this.timePicker = CalendarDialogs.showTimePicker(this.activity, this.eventHandler, 1, this.startTime,
                    this.activity.getString(R.string.chose_start_time), null);
        }
    }

    /**
     * Clears focus from the three text fields and hides the keyboard only while it is reported
     * visible.
     */
    public void hideKeyboard() {
        if (this.keyboardVisible) {
            InputUtil.clearFocusAndHide(this.activity, this.titleEdit, this.locationView, this.descriptionEdit);
        }
    }

    /**
     * If the calendar being edited can no longer be found after a sync change, message 33 is sent
     * to eventHandler.
     */
    @Override
    public void onSyncStateChanged(int i) {
        if (CalendarInfo.getCalendarById(this.activity, this.calendarId) == null) {
            this.eventHandler.sendEmptyMessage(33);
        }
    }

    public void showKeyboard() {
        this.titleEdit.requestFocus();
        ((InputMethodManager) this.activity.getSystemService("input_method")).showSoftInput(this.titleEdit, 0);
    }

    /**
     * Does nothing while the keyguard is locked or a popup picker is up; location and description
     * raise the keyboard only once repeat rows are enabled.
     */
    public void showKeyboardForFocus() {
        if (!this.keyguardManager.isKeyguardLocked() && !isPickerShowing()) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.activity
                    .getSystemService("input_method");
            if (this.titleEdit.isFocused()) {
                inputMethodManager.showSoftInput(this.titleEdit, 0);
            } else if (this.repeatEnabled && this.locationView.isFocused()) {
                inputMethodManager.showSoftInput(this.locationView, 0);
            } else if (this.repeatEnabled && this.descriptionEdit.isFocused()) {
                inputMethodManager.showSoftInput(this.descriptionEdit, 0);
            }
        }
    }

    /**
     * Only the calendar and reminder popups count here; the time picker dialog is not checked.
     */
    public boolean isPickerShowing() {
        return (this.calendarPicker != null && this.calendarPicker.isShowing())
                || (this.reminderPicker != null && this.reminderPicker.isShowing());
    }

    /**
     * Closes whichever of the two popups is showing; the time picker is left alone.
     */
    public void dismissPickers() {
        if (this.calendarPicker != null && this.calendarPicker.isShowing()) {
            this.calendarPicker.dismiss();
        }
        if (this.reminderPicker != null && this.reminderPicker.isShowing()) {
            this.reminderPicker.dismiss();
        }
    }

    /**
     * Sets the zone on both times without normalizing them and labels the row with the GMT offset
     * at the start instant.
     */
    public void setTimeZone(String timeZone) {
        this.originalTimeZone = timeZone;
        this.startTime.timezone = this.originalTimeZone;
        this.endTime.timezone = this.originalTimeZone;
        this.timeZoneView.setText(CalendarUtils.formatGmtOffset(TimeZone.getTimeZone(this.originalTimeZone), this.startTime
                .toMillis(false)));
    }

    /**
     * The text becomes eventReminderText, which fillModelFromUI saves as the location, and is also
     * shown in the location view.
     */
    public void setReminderText(String text) {
        this.eventReminderText = text;
        this.locationView.setText(text);
    }

    /**
     * Calendars picked in the bubble selector take the same path as popup picks, through
     * setCalendarInfo.
     */
    @Override
    public void onCalendarChosen(CalendarInfo calendarInfo) {
        setCalendarInfo(calendarInfo);
    }

}
