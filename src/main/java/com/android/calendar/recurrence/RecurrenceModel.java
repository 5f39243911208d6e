/*
 * Plain field holder for one repeat rule, which RepeatActivity fills and reads through
 * RecurrenceConverter. It can also be written into a Parcel.
 */
package com.android.calendar.recurrence;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.calendar.time.ZonedTime;
import com.draberen.calendar.R;

import java.util.Arrays;
import java.util.List;

public class RecurrenceModel implements Parcelable {

    int frequency = 3;

    int interval = 1;

    int endType;

    ZonedTime endDate;
    int endCount = 5;

    /**
     * One flag per weekday, seven entries.
     */
    boolean[] weeklyByDayOfWeek = new boolean[7];

    int monthlyRepeat;
    int monthlyByMonthDay;
    int monthlyByDayOfWeek;
    int monthlyByNthDayOfWeek;

    /**
     * Zero means the event does not repeat: RepeatActivity then returns a null rule and selects
     * the first list item.
     */
    int repeatMode = 0;
    /**
     * initFromRule maps a model to a preset list item only while this is true.
     */
    boolean isSimple = true;

    @Override
    public String toString() {
        return "Model [freq=" + frequency + ", interval=" + interval + ", end=" + endType + ", endDate=" + endDate
                + ", endCount=" + endCount + ", weeklyByDayOfWeek=" + Arrays.toString(weeklyByDayOfWeek) + ", monthlyRepeat="
                + monthlyRepeat + ", monthlyByMonthDay=" + monthlyByMonthDay + ", monthlyByDayOfWeek=" + monthlyByDayOfWeek
                + ", monthlyByNthDayOfWeek=" + monthlyByNthDayOfWeek + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that any reader of this parcel must follow. endDate
        // contributes only its year, month and monthDay.
        dest.writeInt(frequency);
        dest.writeInt(interval);
        dest.writeInt(endType);
        dest.writeInt(endDate.year);
        dest.writeInt(endDate.month);
        dest.writeInt(endDate.monthDay);

        dest.writeInt(endCount);
        dest.writeBooleanArray(weeklyByDayOfWeek);

        dest.writeInt(monthlyRepeat);

        dest.writeInt(monthlyByMonthDay);
        dest.writeInt(monthlyByDayOfWeek);
        dest.writeInt(monthlyByNthDayOfWeek);

        dest.writeInt(repeatMode);
    }

    /**
     * The order of this array matters to RepeatActivity. It treats item 0 as no repeat and the
     * last item as custom. Every position in between is used directly as the frequency code.
     */
    public static List getRepeatItems(Resources res) {
        String[] repeats = res.getStringArray(R.array.repeat_items);
        return Arrays.asList(repeats);
    }

}
