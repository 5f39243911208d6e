package com.android.calendar.dateparse;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;

import com.android.calendar.time.ZonedTime;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.Solar;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Gregorian and Chinese lunar dates, from the cn.6tail lunar library. Lunar date arrays hold
 * {year, month, day, leap flag}, the flag 1 for a leap month; a lunar year is numbered by the
 * Gregorian year its first day falls in.
 */
public class LunarHelper {
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /** The lunar date of the time's day. */
    public static int[] solarToLunar(Time time) {
        return solarToLunar(time.year, time.month + 1, time.monthDay);
    }

    /** The lunar date of the Gregorian day (month 1 to 12). */
    public static int[] solarToLunar(int year, int month, int day) {
        Lunar lunar = Solar.fromYmd(year, month, day).getLunar();
        return new int[] {lunar.getYear(), Math.abs(lunar.getMonth()), lunar.getDay(),
                lunar.getMonth() < 0 ? 1 : 0};
    }

    /** The Gregorian day, at midnight UTC, of the lunar date; null when that year has no such day. */
    public static ZonedTime lunarToSolar(LunarDate date) {
        int month = date.isLeapMonth ? -date.month : date.month;
        LunarMonth lunarMonth = LunarMonth.fromYm(date.year, month);
        if (lunarMonth == null || date.day < 1 || date.day > lunarMonth.getDayCount()) {
            return null;
        }
        Solar solar = Lunar.fromYmd(date.year, month, date.day).getSolar();
        ZonedTime time = new ZonedTime(Time.TIMEZONE_UTC);
        time.set(solar.getDay(), solar.getMonth() - 1, solar.getYear());
        time.normalize(true);
        return time;
    }

    /** The lunar date of the UTC day that millis falls in. */
    public static LunarDate millisToLunarDate(long millis) {
        Calendar calendar = Calendar.getInstance(UTC);
        calendar.setTimeInMillis(millis);
        return toLunarDate(calendar);
    }

    /** The lunar date of the day these fields (month 0 to 11) name in the zone. */
    public static LunarDate fieldsToLunarDate(int year, int month, int day, int hour, int minute,
            int second, TimeZone zone) {
        Calendar calendar = Calendar.getInstance(zone);
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return toLunarDate(calendar);
    }

    private static LunarDate toLunarDate(Calendar calendar) {
        int[] lunar = solarToLunar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        LunarDate date = new LunarDate();
        date.year = lunar[0];
        date.month = lunar[1];
        date.day = lunar[2];
        date.isLeapMonth = lunar[3] == 1;
        return date;
    }

    /**
     * Fills the solar-term tables twofour1 to twofour12 (one per Gregorian month) with the terms
     * of the years: date as yyyymmdd, number 0 for Minor Cold (early January) to 23 for the
     * Winter Solstice.
     */
    public static void writeSolarTerms(SQLiteDatabase db, int firstYear, int lastYear) {
        db.beginTransaction();
        try {
            for (int year = firstYear; year <= lastYear; year++) {
                int number = 0;
                for (Solar term : Solar.fromYmd(year, 6, 1).getLunar().getJieQiTable().values()) {
                    if (term.getYear() != year) {
                        continue;
                    }
                    ContentValues row = new ContentValues();
                    row.put("date", year * 10000 + term.getMonth() * 100 + term.getDay());
                    row.put("number", number++);
                    db.insert("twofour" + term.getMonth(), null, row);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
