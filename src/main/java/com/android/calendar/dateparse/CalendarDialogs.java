/*
 * Builds and shows the wheel-picker dialogs for choosing a date with a time, or a whole date, and
 * reports the outcome to the caller through a Handler. Each show method fills a ThemedDialog's
 * wheels from a ZonedTime and wires its listeners. Confirm passes the picker's current millis to a
 * ConfirmClickListener. The cancel button and the cancel listener send the caller's msg code with
 * the millis captured when the dialog opened. Every dismissal also sends message 52. The two
 * helpers at the end turn numeric indices into display text.
 */
package com.android.calendar.dateparse;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.android.calendar.CalendarApplication;
import com.android.calendar.time.ZonedTime;
import com.android.calendar.widget.SmartisanDatePicker;
import com.android.calendar.widget.SmartisanTimePicker;
import com.android.calendar.widget.ThemedDialog;
import com.android.calendar.widget.WeatherTipView;
import com.draberen.calendar.R;

public class CalendarDialogs {
    /**
     * Set by showDatePicker to the Julian day of its opening time, computed with that time's
     * gmtoff. It is static, so each later call overwrites it.
     */
    public static int utcOffset;

    /**
     * Posts msg with the millis boxed as a Long in obj, then dismisses, which fires the dialog's
     * dismiss listener. The result message is therefore queued before 52. The cancel button,
     * TimeCancelListener and the time dialog's back press all route here.
     */
    static void dismissWithResult(Handler handler, int msg, ThemedDialog dialog, long millis) {
        Message message = new Message();
        message.what = msg;
        message.obj = millis;
        handler.sendMessage(message);
        dialog.dismiss();
    }

    /**
     * Returns the dialog already shown. msg is only the cancel code, since confirm always sends
     * 51. A non-null chooseDateText replaces the header, and a null dateFormatter skips validation
     * on confirm.
     */
    public static ThemedDialog showTimePicker(Context context, Handler handler, int msg, ZonedTime zonedTime,
                                              String chooseDateText, DateFormatter dateFormatter) {
        // Captured before any wheel moves, so the cancel paths report the time the dialog opened
        // with, not the user's edits.
        long millis = zonedTime.normalize(true);
        TimeDialog timeDialog = new TimeDialog(context, R.layout.data_dialog_item,
                R.id.time_picker, handler, msg, millis);
        TextView cancelTextView = (TextView) timeDialog.findViewById(R.id.cancel);
        TextView chooseDateTextView = (TextView) timeDialog.findViewById(R.id.chose_date);
        if (chooseDateText != null) {
            chooseDateTextView.setText(chooseDateText);
        }
        cancelTextView.setOnClickListener(new DateClickListener(handler, msg, timeDialog, millis));
        SmartisanTimePicker timePicker = (SmartisanTimePicker) timeDialog.findViewById(R.id.time_picker);
        timePicker.setTimezone(zonedTime.timezone);
        int weatherTipLeft;
        int weatherTipTop;
        // The weather tip's pixel position depends on whether the system uses a 24-hour clock.
        if (DateFormat.is24HourFormat(context)) {
            weatherTipLeft = context.getResources().getDimensionPixelOffset(R.dimen.weather_tip_left_24);
            weatherTipTop = context.getResources().getDimensionPixelOffset(R.dimen.weather_tip_top_24);
        } else {
            weatherTipLeft = context.getResources().getDimensionPixelOffset(R.dimen.weather_tip_left);
            weatherTipTop = context.getResources().getDimensionPixelOffset(R.dimen.weather_tip_top);
        }
        WeatherTipView weatherTipView = new WeatherTipView(context, timePicker, weatherTipLeft, weatherTipTop, handler);
        timePicker.setWeatherTipView(weatherTipView);
        // Starts at the opening time and follows the picker once it is set as the time listener
        // below. Confirm reads the chosen millis from it.
        MillisProvider millisProvider = new MillisProvider(zonedTime.toMillis(true), msg, handler, zonedTime.timezone);
        timePicker.setTime(zonedTime);
        ConfirmClickListener confirmClickListener = new ConfirmClickListener(dateFormatter, millisProvider, context, handler, timeDialog);
        ((TextView) timeDialog.findViewById(R.id.confirm)).setOnClickListener(confirmClickListener);
        CalendarApplication application = (CalendarApplication) context.getApplicationContext();
        // The date wheel is indexed by Julian day, so the opening time is converted with its own
        // gmtoff before it is selected.
        int julianDay = ZonedTime.toJulianDay(zonedTime.toMillis(true), zonedTime.gmtoff);
        timePicker.dateWheel.setValue(julianDay);
        timePicker.hourWheel.setValue(zonedTime.hour);
        timePicker.updateHour(zonedTime.hour);
        timePicker.minuteWheel.setValue(zonedTime.minute);
        // One object formats the date-wheel labels and, through TimezoneFilter, supplies the text
        // whose matching labels are highlighted.
        LocationDialogNegativeListener negativeListener = new LocationDialogNegativeListener(context);
        timePicker.dateWheel.setFormatter(negativeListener);
        timePicker.dateWheel.setHighlighter(new TimezoneFilter(negativeListener));
        timePicker.setTimeListener(millisProvider);
        timeDialog.setOnDismissListener(new TimeDismissListener(handler));
        timeDialog.setOnCancelListener(new TimeCancelListener(handler, msg, timeDialog, millis));
        timeDialog.show();
        return timeDialog;
    }

    /**
     * Same sequence as dismissWithResult: it posts msg with the opening millis, then dismisses.
     * The date dialog's cancel listener routes here.
     */
    static void dismissWithCancel(Handler handler, int msg, ThemedDialog dialog, long millis) {
        Message message = new Message();
        message.what = msg;
        message.obj = millis;
        handler.sendMessage(message);
        dialog.dismiss();
    }

    /**
     * Opens the whole-date dialog with year, month and day wheels and returns it shown. The
     * parameters mean the same as in showTimePicker, and the opening Julian day is also stored in
     * utcOffset.
     */
    public static ThemedDialog showDatePicker(Context context, Handler handler,
                                              int msg, ZonedTime zonedTime,
                                              String chooseDateText, DateFormatter dateFormatter) {
        // Taken with toMillis rather than normalize, as in the time dialog. The cancel paths
        // report this value.
        long millis = zonedTime.toMillis(true);
        BackHandlingDialog dateDialog = new BackHandlingDialog(context, R.layout.data_dialog_all_item,
                R.id.date_picker, handler, msg, millis);
        TextView cancelTextView = (TextView) dateDialog.findViewById(R.id.cancel);
        TextView chooseDateTextView = (TextView) dateDialog.findViewById(R.id.chose_date);
        utcOffset = ZonedTime.toJulianDay(zonedTime.toMillis(true), zonedTime.gmtoff);
        if (chooseDateText != null) {
            chooseDateTextView.setText(chooseDateText);
        }
        cancelTextView.setOnClickListener(new DateClickListener(handler, msg, dateDialog, millis));
        SmartisanDatePicker datePicker = (SmartisanDatePicker) dateDialog.findViewById(R.id.date_picker);
        int weatherTipLeft;
        int weatherTipTop;
        weatherTipLeft = context.getResources().getDimensionPixelOffset(R.dimen.weather_tip_allday_left);
        weatherTipTop = context.getResources().getDimensionPixelOffset(R.dimen.weather_tip_allday_top);
        WeatherTipView weatherTipView = new WeatherTipView(context, datePicker, weatherTipLeft, weatherTipTop, handler);
        datePicker.setWeatherTipView(weatherTipView);
        // DateSelection serves as the MillisProvider here. It follows the picker as its time
        // listener, and confirm reads the chosen date from it.
        DateSelection selection = new DateSelection(zonedTime, handler, msg);
        ConfirmClickListener eventFragment = new ConfirmClickListener(dateFormatter, selection, context, handler, dateDialog);
        ((TextView) dateDialog.findViewById(R.id.confirm)).setOnClickListener(eventFragment);
        CalendarSelectListener calendarListener = new CalendarSelectListener(context);
        DefaultHighlighter defaultHighlighter = new DefaultHighlighter(context);
        DayWheel dayWheel = new DayWheel(context);
        datePicker.yearWheel.setFormatter(calendarListener);
        datePicker.monthWheel.setFormatter(defaultHighlighter);
        datePicker.dayWheel.setFormatter(dayWheel);
        datePicker.setTime(zonedTime);
        datePicker.setTimeListener(selection);
        // Same close protocol as the time dialog: a cancel posts msg with the opening millis, and
        // every dismissal posts 52.
        dateDialog.setOnDismissListener(new DateDismissListener(handler));
        dateDialog.setOnCancelListener(new DateCancelListener(handler, msg, dateDialog, millis));
        dateDialog.show();
        return dateDialog;
    }

    /**
     * Maps 0 to Sunday through 6 to Saturday using localized strings. Any other value yields an
     * empty string.
     */
    public static String getWeekdayName(int weekday, Context context) {
        String weekdayName = "";
        switch (weekday) {
            case 0:
                weekdayName = context.getString(R.string.sunday);
                break;
            case 1:
                weekdayName = context.getString(R.string.monday);
                break;
            case 2:
                weekdayName = context.getString(R.string.tuesday);
                break;
            case 3:
                weekdayName = context.getString(R.string.wednesday);
                break;
            case 4:
                weekdayName = context.getString(R.string.thursday);
                break;
            case 5:
                weekdayName = context.getString(R.string.friday);
                break;
            case 6:
                weekdayName = context.getString(R.string.saturday);
                break;
        }
        return weekdayName;
    }

    /**
     * One-based, so 1 gives Jan and 12 gives Dec, while 0 or 13 give an empty string. The
     * abbreviations are fixed English text, not resources.
     */
    public static String getMonthAbbrev(int month) {
        String monthName = "";
        switch (month) {
            case 1:
                monthName = "Jan";
                break;
            case 2:
                monthName = "Feb";
                break;
            case 3:
                monthName = "Mar";
                break;
            case 4:
                monthName = "Apr";
                break;
            case 5:
                monthName = "May";
                break;
            case 6:
                monthName = "Jun";
                break;
            case 7:
                monthName = "Jul";
                break;
            case 8:
                monthName = "Aug";
                break;
            case 9:
                monthName = "Sep";
                break;
            case 10:
                monthName = "Oct";
                break;
            case 11:
                monthName = "Nov";
                break;
            case 12:
                monthName = "Dec";
                break;
        }
        return monthName;
    }
}
