/*
 * Settings-list screen for choosing how an event repeats and when the repetition ends. It reads an
 * RRULE string and a start time from the launching intent and returns the edited rule as
 * "extra.rrule". loadRule turns the rule into a RecurrenceModel through RecurrenceConverter.
 * initFromRule then maps that model to a list position or a CustomRepeat and to an end julian day.
 * User actions set editSelection or editTime, and buildRuleString checks these flags so that an
 * untouched rule comes back as it was loaded.
 */
package com.android.calendar.recurrence;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.calendar.dateparse.CalendarDialogs;
import com.android.calendar.setting.CalendarSubSettingActivity;
import com.android.calendar.setting.SubSettingAdapter;
import com.android.calendar.time.XCalendarProperty;
import com.android.calendar.time.ZonedTime;
import com.android.calendar.widget.ThemedDialog;
import com.draberen.calendar.R;

import java.util.ArrayList;

public class RepeatActivity extends CalendarSubSettingActivity implements View.OnClickListener {
    /**
     * The event start in the intent's zone; it resolves the loaded rule and becomes the start of
     * every rebuilt rule.
     */
    ZonedTime startTime;
    private long startDate;
    private String timezone;

    /**
     * The loaded rule's end in the event zone; updateEndText copies its hour and minute onto each
     * rebuilt endDate.
     */
    private ZonedTime untilTime;
    private ZonedTime endDate;
    /**
     * A value of -1 means no end date; showEndTimePicker, applyEndDate and updateEndText all test
     * for it.
     */
    private int endJulianDay = -1;
    private TextView endText;
    private View clearEndButton;
    private ViewGroup endLayout;

    CustomRepeat customRepeat;
    String rrule;
    /**
     * False when the loaded rule is not simple enough for this list; initFromRule then leaves
     * selectedValue as it was.
     */
    boolean ruleValid;

    /**
     * Set when a preset is picked, so buildRuleString rebuilds the whole rule from the list.
     */
    boolean editSelection;
    /**
     * Set when the end is picked or cleared, so buildRuleString can change only the end of the
     * existing rule.
     */
    boolean editTime;
    private RecurrenceModel model;

    private ThemedDialog stopTimeDialog;

    private Handler handler = new RepeatHandler(this);

    RepeatChoiceDialog repeatDialog;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    /**
     * The dialog starts from the current customRepeat, which is null when none is set; what the
     * user picks comes back through RepeatItemClickListener.
     */
    public void showCustomRepeatDialog(){
        repeatDialog = new RepeatChoiceDialog(RepeatActivity.this);
        repeatDialog.setItemClickListener(new RepeatItemClickListener(this));
        repeatDialog.setCustomRepeat(customRepeat);
        repeatDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An open date picker is refreshed on resume, and only while it is showing.
        if (stopTimeDialog != null && stopTimeDialog.isShowing()) {
            stopTimeDialog.refresh();
        }
    }

    void showEndTimePicker() {
        ZonedTime stopTime = new ZonedTime();
        // With no end set, the picker starts at today; otherwise it starts at the stored end day.
        if (endJulianDay == -1) {
            stopTime.setToNow();
        } else {
            stopTime.setJulianDay(endJulianDay);
        }
        stopTimeDialog = CalendarDialogs.showDatePicker(this, handler, 1, stopTime,
                getString(R.string.chose_stop_time), null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The rule is rebuilt before it is saved, so the restored state holds the current edits.
        // The flags are saved too, so later builds still know what was edited.
        buildRuleString();
        outState.putString("repeat_rrule", rrule);
        outState.putBoolean("repeat_editSelection", editSelection);
        outState.putBoolean("repeat_editTime", editTime);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        rrule = savedInstanceState.getString("repeat_rrule");
        editSelection = savedInstanceState.getBoolean("repeat_editSelection");
        editTime = savedInstanceState.getBoolean("repeat_editTime");
        // loadRule derives selectedValue, customRepeat and the end day again from the saved rule
        // before the adapter highlight is updated.
        loadRule();
        ((RepeatItemAdapter) adapter).setSelectedPosition(selectedValue);
        listView.invalidateViews();
    }

    private void saveAndFinish() {
        Intent intent = new Intent();
        buildRuleString();
        intent.putExtra("extra.rrule", rrule);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void buildRuleString() {
        if (editSelection) {
            buildModelFromSelection();
            // Position 0, no repeat, gives a null rule.
            if (model.repeatMode == 0) {
                rrule = null;
            } else {
                XCalendarProperty property = new XCalendarProperty();
                property.startTime = startTime;
                RecurrenceConverter.modelToProperty(model, property, this);
                rrule = property.toString();
            }
        } else if (editTime && !TextUtils.isEmpty(rrule)) {
            XCalendarProperty property = new XCalendarProperty();
            property.parseRule(rrule);
            model = new RecurrenceModel();
            applyEndDate(model);
            RecurrenceConverter.applyEndToProperty(model, property);
            rrule = property.toString();
        }
    }

    private void buildModelFromSelection() {
        model = new RecurrenceModel();
        if (selectedValue != 0) {
            // Preset positions are used directly as frequency codes: position 2 gives frequency 2
            // with the default interval 1.
            if (selectedValue == possibleValues.size() - 1) { // custom
                applyCustomRepeat(model, customRepeat);
            } else {
                model.frequency = selectedValue;
                model.repeatMode = 1;
            }

            // An end date is attached only when the event repeats.
            applyEndDate(model);
        }
    }

    private void applyEndDate(RecurrenceModel model) {
        if (endJulianDay != -1) {
            model.endDate = endDate;
            model.endType = 1;
        }
    }

    /**
     * For example, frequency index 1 with interval 2 gives frequency 3 and interval 2.
     */
    final void applyCustomRepeat(RecurrenceModel model, CustomRepeat cr) {
        model.frequency = CustomRepeat.frequencyValues[cr.getFrequencyIndex()];
        model.interval = cr.getInterval();
        model.repeatMode = 1;
    }

    @Override
    protected boolean isFinishOnSelect() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back stores the result and finishes first, then the default key handling still runs.
            saveAndFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemSelected(int pos) {
        // The custom item is not selected here; tapping it only opens the dialog.
        if (pos == possibleValues.size() - 1) {
            // show custom
            showCustomRepeatDialog();
        } else {
            // A preset drops any custom settings and marks the selection as edited.
            editSelection = true;
            customRepeat = null;

            ((RepeatItemAdapter) adapter).setSelectedPosition(pos);
            super.onItemSelected(pos);
            // The end controls depend on whether position 0 is selected, so they are refreshed.
            updateEndText();
        }
    }

    @Override
    protected void finishActivity() {
        saveAndFinish();
    }

    @Override
    public void readIntent(Intent intent) {
        timezone = intent.getStringExtra("extral.timezone");
        // Without the extra, the start defaults to -1.
        startDate = intent.getLongExtra("extra.start_date", -1);
        startTime = new ZonedTime(timezone);
        startTime.set(startDate);

        title = getString(R.string.repeats_label);
        possibleValues = new ArrayList<>();
        possibleValues.addAll(RecurrenceModel.getRepeatItems(getResources()));

        rrule = intent.getStringExtra("extra.rrule");
        loadRule();
    }

    private void loadRule() {
        // An empty or null rule counts as valid and means no repeat.
        if (!TextUtils.isEmpty(rrule)) {
            XCalendarProperty property = new XCalendarProperty();
            property.parseRule(rrule);
            ruleValid = RecurrenceConverter.isSimpleRule(property);
        } else {
            ruleValid = true;
        }

        // The model is built even for a rule that is not simple, so its end date is still shown.
        model = RecurrenceConverter.ruleToModel(rrule, startTime);
        initFromRule();
        updateEndText();
    }

    private void initFromRule() {
        if (ruleValid) {
            if (model.repeatMode == 0) {
                selectedValue = 0;
            } else if (model.frequency > 0 && model.interval <= 1 && model.isSimple) {
                selectedValue = model.frequency;
            } else {
                customRepeat = new CustomRepeat();
                customRepeat.setInterval(model.interval);
                // A frequency missing from frequencyValues leaves the index at its default of 0.
                for (int i = 0; i < CustomRepeat.frequencyValues.length; i++) {
                    if (model.frequency == CustomRepeat.frequencyValues[i]) {
                        customRepeat.setFrequencyIndex(i);
                        break;
                    }
                }
                selectedValue = possibleValues.size() - 1;
            }
        }

        // The end is moved into the event zone. endJulianDay uses that zone's offset, and endDate
        // is a copy of untilTime.
        if (model.endDate != null) {
            long millis = model.endDate.toMillis(true);
            untilTime = new ZonedTime(timezone);
            untilTime.set(millis);
            endJulianDay = ZonedTime.toJulianDay(untilTime.toMillis(true), untilTime.gmtoff);
            endDate = new ZonedTime(untilTime);
        }
    }

    @Override
    protected View createFooterView() {
        View footLay = LayoutInflater.from(this).inflate(R.layout.repeats_end_time_view, null);
        endLayout = (ViewGroup) footLay.findViewById(R.id.repeat_end_lay);
        endText = (TextView) footLay.findViewById(R.id.repeat_end);
        clearEndButton = footLay.findViewById(R.id.clear_end);

        endLayout.setOnClickListener(this);
        clearEndButton.setOnClickListener(this);
        return footLay;
    }

    @Override
    public void onClick(View v) {
        if (v == clearEndButton) {
            // Clearing marks the time as edited, so buildRuleString replaces the end of the
            // existing rule.
            endJulianDay = -1;
            endDate = null;
            editTime = true;
            updateEndText();
        } else if (v == endLayout) {
            showEndTimePicker();
        }
    }

    /** The end picker's day (RepeatHandler), taken in the device's zone the picker shows. */
    final void setEndDay(long millis) {
        // Only the day is kept; updateEndText adds the loaded rule's hour and minute when there is
        // one.
        ZonedTime day = new ZonedTime();
        day.set(millis);
        endJulianDay = ZonedTime.toJulianDay(millis, day.gmtoff);
        editTime = true;
        updateEndText();
    }

    private void setEndEnabled(boolean enable) {
        if (enable) {
            endLayout.setEnabled(true);
            endText.setAlpha(1f);
        } else {
            endLayout.setEnabled(false);
            endText.setAlpha(0.5f);
        }
    }

    final void updateEndText() {
        // The end controls are usable only while a repeating item, any position but 0, is
        // selected.
        boolean enabled = selectedValue != 0;
        setEndEnabled(enabled);
        if (endJulianDay != -1 && enabled) {
            // endDate is rebuilt in the event zone from the stored julian day each time the text
            // is refreshed.
            endDate = new ZonedTime(timezone);
            endDate.setJulianDay(endJulianDay);

            if (untilTime != null) {
                endDate.hour = untilTime.hour;
                endDate.minute = untilTime.minute;
            }

            CharSequence end = DateFormat.format(getString(R.string.repeat_end_date_format), endDate.toMillis(true));
            endText.setText(end);
            clearEndButton.setEnabled(true);
        } else {
            // The never-ends text is shown both when there is no end date and when the repeat is
            // off.
            endText.setText(R.string.repeat_never_ends);
            clearEndButton.setEnabled(false);
        }
    }

    @Override
    protected SubSettingAdapter createAdapter() {
        return new RepeatItemAdapter(this, this, possibleValues, selectedValue);
    }
}
