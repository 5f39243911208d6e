/*
 * Static helpers for the event editor's reminder and availability controls. They turn reminder
 * minutes into display strings, read the chosen reminders back from spinner rows, keep minute and
 * label lists sorted, filtered or reordered, and size the time column to the device's 12- or
 * 24-hour setting. Minute and label lists are passed as parallel pairs and changed together at the
 * same index, so a label always sits at its value's position.
 */
package com.android.calendar.event;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.android.calendar.CalendarUtils;
import com.android.calendar.ReminderEntry;
import com.draberen.calendar.R;

import java.util.ArrayList;

public class EventViewUtils {
    /**
     * Uses the 24-hour width dimension when the system uses 24-hour time, else the 12-hour one,
     * truncated to whole pixels by the int cast.
     */
    public static int getEventTimeWidth(Context context) {
        return DateFormat.is24HourFormat(context) ?
                (int) context.getResources().getDimension(
                        R.dimen.event_24time_width) :
                (int) context.getResources().getDimension(
                        R.dimen.event_time_width);
    }

    /**
     * All-day events default to one day before, 24 * 60 = 1440 minutes; other events default to 5
     * minutes.
     */
    public static int getDefaultReminderMinutes(boolean allDay) {
        return allDay ? 24 * 60 : 5;
    }

    /**
     * Buckets minutes by upper bounds: at most values[0] gets labels[0], up to values[1] gets
     * labels[1], and so on, with anything above values[3] getting labels[4]. The resource arrays
     * therefore need at least four values and five labels.
     */
    public static String getAllDayReminderLabel(Context context, int minutes) {
        // All-day event -- choose from different set.
        ArrayList<Integer> values = CalendarUtils.getIntegerList(
                context.getResources(), R.array.all_day_reminder_minutes_values);
        ArrayList<String> labels = CalendarUtils.getStringList(
                context.getResources(), R.array.all_day_reminder_minutes_labels);
        // Each lower-bound check already holds once the earlier branch has failed, so only the
        // upper bounds decide the label.
        return minutes <= values.get(0) ? labels.get(0):
        (minutes > values.get(0) && minutes <= values.get(1)) ? labels.get(1) :
        (minutes > values.get(1) && minutes <= values.get(2)) ? labels.get(2) :
        (minutes > values.get(2) && minutes <= values.get(3)) ? labels.get(3) :
        labels.get(4);
    }

    /**
     * Shortcut for getReminderTextOrLabel with allDay false, so it always uses the unit-based
     * labels.
     */
    public static String getReminderText(Context context, int minutes, boolean minutesOnly) {
        return getReminderTextOrLabel(context, minutes, minutesOnly, false /* allDay */);
    }

    /**
     * Gets the reminder text to display for a reminder that has the specified number of minutes.
     * @param context a valid Context.
     * @param minutes the reminder time in minutes.
     * @param minutesOnly Whether to use the short minutes plurals for values that are not whole hours.
     * @param allDay If true, use the all day event-specific messages.
     * @return the reminder label to display for the event.
     */
    public static String getReminderTextOrLabel(Context context, int minutes, boolean minutesOnly,
            boolean allDay) {
        Resources resources = context.getResources();
        String label;
        // All-day reminders skip the unit logic and use the bucketed labels from
        // getAllDayReminderLabel.
        if (allDay) {
            label = getAllDayReminderLabel(context, minutes);
        } else if (minutes == -2880) {
            // -2880 marks an event without reminder
            label = resources.getString(R.string.no_reminder);
        } else if (minutes == 0) {
            label = resources.getString(R.string.when_happen);
        } else if (minutes % 60 != 0) {
            // Any count that is not a whole number of hours, such as 90, is shown in minutes;
            // minutesOnly picks the short plural set.
            int resId = minutesOnly ? R.plurals.Nmins : R.plurals.Nminutes;
            label = String.format(resources.getQuantityString(resId, minutes), minutes);
        } else if (minutes % (24 * 60) != 0) {
            // Whole hours that are not whole days; for example, 120 gives 2 hours.
            int hours = minutes / 60;
            label = String.format(resources.getQuantityString(R.plurals.Nhours, hours), hours);
        } else if (minutes % (7 * 24 * 60) == 0 && (minutes / (7 * 24 * 60) > 0)) {
            // Whole weeks, so 10080 gives 1 week; the positive check sends negative multiples to
            // the days branch instead.
            int weeks = minutes / (7 * 24 * 60);
            label = String.format(resources.getQuantityString(R.plurals.Nweeks, weeks), weeks);
        } else {
            // Remaining whole days; for example, 1440 gives 1 day and 2880 gives 2 days.
            int days = minutes / (24 * 60);
            label = String.format(resources.getQuantityString(R.plurals.Ndays, days), days);
        }
        return label;
    }

    /**
     * Same branch order and arithmetic as getReminderTextOrLabel, but uses the reminder-prefixed
     * strings and plurals, so the two methods must be changed together.
     */
    public static String getReminderPluralText(Context context, int minutes,
            boolean minutesOnly, boolean allDay) {
        Resources resources = context.getResources();
        String label;
        if (allDay) {
            label = getAllDayReminderLabel(context, minutes);
        } else if (minutes == -2880) {
            // -2880 marks an event without reminder
            label = resources.getString(R.string.no_reminder);
        } else if (minutes == 0) {
            label = resources.getString(R.string.when_happen_reminder);
        } else if (minutes % 60 != 0) {
            int resId = minutesOnly ? R.plurals.reminderNmins : R.plurals.reminderNminutes;
            label = String.format(resources.getQuantityString(resId, minutes), minutes);
        } else if (minutes % (24 * 60) != 0) {
            int hours = minutes / 60;
            label = String.format(resources.getQuantityString(R.plurals.reminderNhours,
                    hours), hours);
        } else if (minutes % (7 * 24 * 60) == 0 && (minutes / (7 * 24 * 60) > 0)) {
            int weeks = minutes / (7 * 24 * 60);
            label = String.format(resources.getQuantityString(R.plurals.reminderNweeks,
                    weeks), weeks);
        } else {
            int days = minutes / (24 * 60);
            label = String.format(resources.getQuantityString(R.plurals.reminderNdays,
                    days), days);
        }
        return label;
    }

    /**
     * Builds one ReminderEntry per reminder row, in row order, from the row's minutes and method
     * spinners.
     */
    public static ArrayList<ReminderEntry> collectReminders(
            ArrayList<LinearLayout> items, ArrayList<Integer> allMinutes,
            ArrayList<Integer> allMethods) {
        final int len = items.size();
        ArrayList<ReminderEntry> reminders = new ArrayList<ReminderEntry>(len);

        for (int index = 0; index < len; index++) {
            LinearLayout layout = items.get(index);
            Spinner minuteSpinner = (Spinner) layout.findViewById(R.id.reminder_minutes_value);
            Spinner methodSpinner = (Spinner) layout.findViewById(R.id.reminder_method_value);
            // Spinner positions index directly into allMinutes and allMethods, so each spinner's
            // adapter must list its items in the same order as these lists.
            int selectedMinutes = allMinutes.get(minuteSpinner.getSelectedItemPosition());
            int selectedMethod = allMethods.get(methodSpinner.getSelectedItemPosition());
            reminders.add(ReminderEntry.create(selectedMinutes, selectedMethod));
        }
        return reminders;
    }

    /**
     * Inserts minute before the first larger value, which keeps an ascending list ascending, and
     * puts its label at the same index. For example, [5, 10, 30] plus 15 gives [5, 10, 15, 30]; a
     * value already present changes nothing.
     */
    public static void addReminderSorted(final Context context, final ArrayList<Integer> minutes,
            final ArrayList<String> labels, int minute) {
        if (minutes.indexOf(minute) != -1) {
            // already exists
            return;
        }

        // maintain sorted order
        final String label = getReminderText(context, minute, false);
        final int len = minutes.size();
        boolean done = false;
        for (int index = 0; index < len; index++) {
            final int currVal = minutes.get(index);
            if (minute < currVal) {
                minutes.add(index, minute);
                labels.add(index, label);
                done = true;
                break;
            }
        }
        // The value is larger than every entry, or the list is empty, so it is appended to both
        // lists.
        if (!done) {
            minutes.add(minute);
            labels.add(len, label);
        }
    }

    /**
     * Remove from "reminderMinutes" and "reminderLabels" any items not specified in "allowedVals".
     * "allowedVals" will be a string consisting of integers separated by commas.
     * @param reminderMinutes Array of reminder times in minutes from the dialog.
     * @param reminderLabels Array of reminder labels from the dialog, e.g. "10 minutes".
     * @param allowedVals A comma separated string of allowed integer values.
     */
    public static void filterAllowedReminders(ArrayList<Integer> reminderMinutes,
                                              ArrayList<String> reminderLabels,
                                              String allowedVals) {
        // A token that fails to parse, such as " 5" with a space after a comma, ends the method
        // with both lists left unchanged.
        String[] allowedArray = allowedVals.split(",");
        int[] allowed = new int[allowedArray.length];

        for (int i = 0; i < allowed.length; i++) {
            try {
                allowed[i] = Integer.parseInt(allowedArray[i], 10);
            } catch (NumberFormatException nfe) {
                Log.w("EventViewUtils", "Bad allowed-strings list: '" +
                        allowedArray[i] + "' in '" + allowedVals + "'");
                return;
            }
        }

        // Walks backwards so that removing an element never shifts indices still to be visited.
        for (int i = reminderMinutes.size() - 1; i >= 0; i--) {
            final int elemVal = reminderMinutes.get(i);
            int j = allowed.length - 1;
            while (j >= 0 && elemVal != allowed[j]) {
                j--;
            }
            // j below zero means no allowed value matched this entry.
            if (j < 0) {
                reminderMinutes.remove(i);
                reminderLabels.remove(i);
            }
        }
    }

    /**
     * The reminder setup is always accepted.
     */
    public static boolean validateReminderSetup(Activity activity, View finishButton,
            View.OnClickListener dialogClickListener, ArrayList<Integer> allMinutes,
            ArrayList<String> minuteLabels, ArrayList<Integer> allMethods,
            ArrayList<LinearLayout> itemList, ArrayList<Integer> allowedReminders,
            ReminderEntry originalReminder, int numWidgets,
            AdapterView.OnItemSelectedListener spinnerSelectedListner) {
        return true;
    }

    /**
     * Does nothing when the layout has no add button; otherwise the button is disabled and hidden
     * once the item count reaches reminderAllowed, and shown again below it.
     */
    public static void updateAddReminderButton(View rootView, ArrayList<LinearLayout> reminderItem,
            int reminderAllowed) {
        final View addButton = rootView.findViewById(R.id.reminder_add);
        if (addButton == null) {
            return;
        }
        if (reminderItem.size() >= reminderAllowed) {
            addButton.setEnabled(false);
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setEnabled(true);
            addButton.setVisibility(View.VISIBLE);
        }
    }

    /** Puts the event's availability, and its label, first among those offered. */
    public static void prepareAvailability(ArrayList<Integer> values, ArrayList<String> labels,
            Integer availability) {
        // Index 0 is already first and -1 means the value is not offered, so only later positions
        // move. For example, values [0, 1, 2] with availability 2 become [2, 0, 1].
        int index = values.indexOf(availability);
        if (index > 0) {
            values.add(0, values.remove(index));
            labels.add(0, labels.remove(index));
        }
    }
}
