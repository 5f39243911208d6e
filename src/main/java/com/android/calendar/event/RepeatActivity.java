/*
 * Lets the user choose how an event repeats and, optionally, the date the repetition stops, then
 * hands both back to the calling screen. onCreate seeds the repeat type, event start and end
 * Julian day from the launching intent. selectOption and updateRepeatEnd keep the option checkmark
 * and the end-date row consistent with each other. The end date is picked in a date dialog that
 * reports back through the handler, and the back key packs the current type and end day into the
 * result. The same two values are saved and restored across recreation under the same keys.
 */
package com.android.calendar.event;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.calendar.CalendarBaseActivity;
import com.android.calendar.time.CalendarTime;
import com.android.calendar.util.DialogUtils;
import com.android.calendar.widget.CalendarPickerDialog;
import com.draberen.calendar.R;

public class RepeatActivity extends CalendarBaseActivity implements View.OnClickListener {

    private SparseArray<TextView> repeatViews;
    private TextView noRepeatView;
    private TextView repeatEndText;
    private View clearEndView;
    private ViewGroup repeatEndLayout;
    private TextView dailyView;
    private TextView weeklyView;
    private TextView everyWeekdayView;
    private TextView monthlyView;
    private TextView yearlyView;
    /**
     * Key into repeatViews; 0 is the no-repeat option, which also disables the end-date row.
     */
    private int repeatType = 0;
    private long startDate;
    /**
     * Negative means the repetition never ends; it is package-private, so other classes in the
     * package can read or set it.
     */
    int repeatEndJulianDay = -1;
    private CalendarPickerDialog repeatEndDialog;
    CalendarTime time;
    // Receives the end date chosen in the picker dialog
    private Handler handler = new RepeatEndHandler(this);

    /**
     * Uses the same extra keys that onCreate reads, so the caller can pass the result straight
     * back in when relaunching.
     */
    final void setResultAndFinish() {
        Intent intent = new Intent();
        intent.putExtra("extra.type", repeatType);
        intent.putExtra("extra.repeat_end_julianday", repeatEndJulianDay);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The matching view's key becomes repeatType and only that view gets the checkmark drawable;
     * if the view is not in repeatViews, such as null, every option is cleared and repeatType
     * keeps its old value.
     */
    private void selectOption(View view) {
        int i = 0;
        while (i < repeatViews.size()) {
            int keyAt = repeatViews.keyAt(i);
            TextView textView = repeatViews.valueAt(i);
            if (view == textView) {
                repeatType = keyAt;
                ((TextView) textView).setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.calendar_select_selector), null);
                updateRepeatEnd();
            } else {
                ((TextView) textView).setCompoundDrawables(null, null, null, null);
            }
            i++;
        }
    }

    /**
     * Three states: no repeat dims and disables the whole row; repeating without an end enables
     * the row but not the clear button; a set end date shows the formatted date and enables both.
     * For example, type 1 with end -1 shows the never-ends text, the row is tappable and clear is
     * disabled.
     */
    final void updateRepeatEnd() {
        if (repeatType == 0) {
            repeatEndText.setText(R.string.repeat_never_ends);
            repeatEndLayout.setEnabled(false);
            clearEndView.setEnabled(false);
            repeatEndText.setAlpha(0.5f);
        } else if (repeatEndJulianDay <= 0) {
            repeatEndText.setText(R.string.repeat_never_ends);
            repeatEndLayout.setEnabled(true);
            clearEndView.setEnabled(false);
            repeatEndText.setAlpha(1.0f);
        } else {
            CalendarTime time = new CalendarTime();
            time.setJulianDay(repeatEndJulianDay);
            CharSequence format =
                    android.text.format.DateFormat.format(getString(R.string.repeat_end_date_format),
                            time.toMillis(true));
            repeatEndText.setText(format);
            repeatEndLayout.setEnabled(true);
            clearEndView.setEnabled(true);
            repeatEndText.setAlpha(1.0f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.repeat_end_lay:
                // Initial picker date: the current end date, else the event start, else today
                CalendarTime time = new CalendarTime();
                // Example: with no end date (-1) and startDate 0 the picker opens on today; with a
                // positive startDate it opens on the event's start.
                if (repeatEndJulianDay < 0) {
                    if (startDate <= 0) {
                        time.setToNow();
                    } else {
                        time.set(startDate);
                    }
                } else {
                    time.setJulianDay(repeatEndJulianDay);
                }
                CalendarTime startTime = new CalendarTime();
                startTime.set(startDate);
                startTime.minute = 0;
                startTime.hour = 0;
                startTime.second = 0;
                // The dialog is kept so onResume can refresh it while it is still showing.
                repeatEndDialog = DialogUtils.showDatePicker(this, handler, 1, time, getString(R.string.chose_stop_time),
                        null);
                return;
            case R.id.clear_end:
                // Resets to the same -1 default onCreate uses when the intent carries no end day.
                repeatEndJulianDay = -1;
                updateRepeatEnd();
                return;
            default:
                // Any other clicked TextView is treated as a repeat option; selectOption ignores
                // views it does not hold.
                if (v instanceof TextView) {
                    selectOption(v);
                    return;
                }
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int i = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repeats_activity);
        com.amap.api.location.a_2.a(this, getString(R.string.repeats_label), clickListener);
        Intent intent = getIntent();
        repeatType = intent.getIntExtra("extra.type", 0);
        startDate = intent.getLongExtra("extra.start_date", 0);
        repeatEndJulianDay = intent.getIntExtra("extra.repeat_end_julianday", -1);
        noRepeatView = (TextView) findViewById(R.id.no_repeats);
        dailyView = (TextView) findViewById(R.id.repeats_daily);
        everyWeekdayView = (TextView) findViewById(R.id.repeats_every_weekday);
        weeklyView = (TextView) findViewById(R.id.repeats_weekly_on_day);
        monthlyView = (TextView) findViewById(R.id.repeats_monthly_on_day);
        yearlyView = (TextView) findViewById(R.id.repeats_yearly);
        // Keys 0, 1, 2, 3, 5 and 6 are the repeat-type values received and returned; there is no
        // key 4, so an incoming type 4 leaves every option unselected.
        repeatViews = new SparseArray(6);
        repeatViews.append(0, noRepeatView);
        repeatViews.append(1, dailyView);
        repeatViews.append(2, everyWeekdayView);
        repeatViews.append(3, weeklyView);
        repeatViews.append(5, monthlyView);
        repeatViews.append(6, yearlyView);
        repeatEndLayout = (ViewGroup) findViewById(R.id.repeat_end_lay);
        repeatEndText = (TextView) findViewById(R.id.repeat_end);
        clearEndView = findViewById(R.id.clear_end);
        // Every option routes to onClick, where the default branch selects it.
        while (i < repeatViews.size()) {
            ((TextView) repeatViews.valueAt(i)).setOnClickListener(this);
            i += 1;
        }
        repeatEndLayout.setOnClickListener(this);
        clearEndView.setOnClickListener(this);
        // updateRepeatEnd runs again afterwards because selectOption skips it when no view matches
        // the type.
        selectOption((View) repeatViews.get(repeatType));
        updateRepeatEnd();
    }

    private final View.OnClickListener clickListener = new RepeatTitleBarListener(this);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK
        if (keyCode == 4) {
            // The result is set before the key reaches super, so leaving with back delivers the
            // current choice as RESULT_OK.
            setResultAndFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the values written by onSaveInstanceState and then reapplies them to the views,
        // overriding what onCreate set from the intent.
        repeatType = savedInstanceState.getInt("extra.type");
        repeatEndJulianDay = savedInstanceState.getInt("extra.repeat_end_julianday");
        selectOption((View) repeatViews.get(repeatType));
        updateRepeatEnd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (repeatEndDialog != null && repeatEndDialog.isShowing()) {
            repeatEndDialog.refresh();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the intent's extra keys, mirroring what onRestoreInstanceState reads.
        outState.putInt("extra.type", repeatType);
        outState.putInt("extra.repeat_end_julianday", repeatEndJulianDay);
        super.onSaveInstanceState(outState);
    }
}
