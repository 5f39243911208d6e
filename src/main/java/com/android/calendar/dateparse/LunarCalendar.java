/*
 * Builds short lunar-calendar labels for a solar day: month and day names, festivals, solar terms
 * and year stem-branch text, all from resource string arrays. getLabel is the entry point. It
 * takes an already converted lunar date array of year, month, day and leap flag, together with the
 * solar Time and a bit mask, and picks the first label source that matches. Solar terms come from
 * twelve per-month tables read once from the lunar database into a static cache that all instances
 * share.
 */
package com.android.calendar.dateparse;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;
import android.util.SparseIntArray;

import com.android.calendar.CalendarUtils;
import com.draberen.calendar.R;

import java.util.ArrayList;

public class LunarCalendar {
    private String[] heavenlyStems;
    private String[] earthlyBranches;
    private String[] lunarDays;
    private String[] lunarMonths;
    private String[] lunarFestivalDays;
    private String[] lunarFestivalNames;
    private String[] solarTermNames;
    /**
     * Filled once by loadSolarTermTables and reused by every instance. Index 0 to 11 is the solar
     * month minus one, and each table maps a yyyymmdd int to an index into solarTermNames.
     */
    private static SparseIntArray[] solarTermTables;
    private String[] weekDayNames;
    /**
     * Holds boxed Integers, because getFestival calls contains with Integer.valueOf(i).
     */
    private ArrayList specialDays;
    Context context;

    public LunarCalendar(Context context) {
        specialDays = new LunarSpecialDays(this);
        this.context = context;
        heavenlyStems = context.getResources().getStringArray(R.array.heavenly_stems);
        earthlyBranches = context.getResources().getStringArray(R.array.earthly_branches);
        Resources res = context.getResources();
        lunarDays = res.getStringArray(R.array.lunar_day_array);
        lunarMonths = res.getStringArray(R.array.lunar_month_array);
        lunarFestivalDays = res.getStringArray(R.array.lunar_festival_day);
        lunarFestivalNames = res.getStringArray(R.array.lunar_festival_name);
        solarTermNames = res.getStringArray(R.array.solar_terms_name);
        weekDayNames = res.getStringArray(R.array.week_days_name);
        // festival indexes still labelled when only the major festivals are shown
        specialDays.add(Integer.valueOf(0));
        specialDays.add(Integer.valueOf(2));
        specialDays.add(Integer.valueOf(4));
    }

    private int[] toDateArray(Time time) {
        // Time.month is zero-based, so one is added; 15 March gives {year, 3, 15}.
        return new int[]{time.year, time.month + 1, time.monthDay};
    }

    /**
     * Year 2024 gives offset 2020 % 60 = 40, so the stem index is 40 % 10 = 0 and the branch index
     * is 40 % 12 = 4, each divided by its array's length. Years from 4 upward keep the offset
     * within 0 to 59.
     */
    public String getGanZhi(int[] lunTime) {
        int ganzhiOffset = (lunTime[0] - 4) % 60;
        return heavenlyStems[ganzhiOffset % heavenlyStems.length] + earthlyBranches[ganzhiOffset % earthlyBranches.length];
    }

    /**
     * Bit 0x01 prefixes the month name. Bit 0x04 enables any day label, and within it festivals
     * (0x10), solar terms (0x08), the month name on lunar day 1 and then the plain day name are
     * tried in that order. Bit 0x20 narrows festivals to specialDays, narrows solar terms to
     * number 6, and hides plain day names.
     */
    public String getLabel(int[] date, Time time, int flags) {
        int dayOfMonth = time.monthDay;
        int[] lunTime = date;

        String label = (flags & 0x01) != 0 ? getMonthName(lunTime, flags) : "";
        String dayLabel = null;
        boolean isMonthStart;

        if ((flags & 0x04) != 0) {
            isMonthStart = (flags & 0x20) != 0;

            if ((flags & 0x10) != 0) {
                String festival = getFestival(lunTime, time, isMonthStart);
                if (festival != null) {
                    dayLabel = festival;
                }
            }

            if (dayLabel == null && (flags & 0x08) != 0) {
                // Solar terms are only looked up on solar days 3 to 9 and 18 to 24; other days
                // skip the database-backed table.
                if (3 <= dayOfMonth && 9 >= dayOfMonth
                        || 18 <= dayOfMonth && 24 >= dayOfMonth) {
                    String solarTerm = getSolarTerm(
                            toDateArray(time),
                            isMonthStart);
                    if (solarTerm != null) {
                        dayLabel = solarTerm;
                    }
                }
            }

            if (dayLabel == null && (flags & 0x01) == 0) {
                // Without the month prefix, lunar day 1 shows the month name in place of the day
                // name, unless 0x20 is set.
                if (1 == lunTime[2] && !isMonthStart) {
                    dayLabel = getMonthName(lunTime, flags);
                }
            }

            if (dayLabel == null) {
                if (isMonthStart) {
                    // With 0x20 set, only days 2 to 7 of lunar month 1 keep their day name; every
                    // other day gets an empty label.
                    if (lunTime[1] == 1
                            && lunTime[2] > 1
                            && lunTime[2] < 8) {
                        dayLabel = lunarDays[lunTime[2] - 1];
                    } else {
                        dayLabel = "";
                    }
                } else {
                    // lunarDays is indexed by day minus one, so day 30 reads entry 29.
                    dayLabel = lunarDays[lunTime[2] - 1];
                }
            }
        } else {
            dayLabel = "";
        }

        // A space separates the parts only when both are non-empty; a month name with an empty day
        // label comes back as the month name alone.
        return label.isEmpty() || dayLabel.isEmpty() ? label + dayLabel : label + " " + dayLabel;
    }

    public String getMonthName(int[] date, int flags) {
        // The leap prefix is added only when flag 0x02 is set and date[3] is 1; lunarMonths is
        // indexed by month minus one.
        if ((flags & 0x02) != 0 && 1 == date[3]) {
            return context.getString(R.string.leap_month)
                    + lunarMonths[date[1] - 1];
        }
        return lunarMonths[date[1] - 1];
    }

    public String getWeekDayName(int index) {
        return weekDayNames[index];
    }

    private String getFestival(int[] date, Time time, boolean onlyShowFestival) {
        String dateStr = toDateKey(date);
        if (dateStr != null) {
            // Lunar 12-29 or 12-30 is the last day of the year if the next solar day converts to
            // lunar 0101. normalize carries the month and year over, so 31 December plus one
            // becomes 1 January.
            if ("1229".equals(dateStr) || "1230".equals(dateStr)) {
                Time temp = new Time();
                temp.set(time);
                temp.monthDay++;
                temp.normalize(true);

                String nextDate = toDateKey(LunarHelper.solarToLunar(temp));

                if ("0101".equals(nextDate)) {
                    // Returns the fixed eve label before the table scan, so the eve check wins
                    // over any table entry for that date.
                    return "\u9664\u5915";
                }
            }

            // Festival entries are compared with the four-character key, and the first match
            // decides, even when it yields null, so later duplicates are never checked.
            for (int i = 0; i < lunarFestivalDays.length; i++) {
                if (dateStr.equals(lunarFestivalDays[i])) {
                    return onlyShowFestival ? (specialDays.contains(Integer.valueOf(i)) ?
                            lunarFestivalNames[i] : null) : lunarFestivalNames[i];
                }
            }
        }
        return null;
    }

    private String toDateKey(int[] date) {
        // Leap-month dates have no key, so they never get a festival or eve label; month 3, day 5
        // gives "0305".
        if (date[3] != 0) {
            return null;
        }

        StringBuilder key = new StringBuilder(4);
        if (date[1] < 10) {
            key.append("0");
        }
        key.append(date[1]);
        if (date[2] < 10) {
            key.append("0");
        }
        key.append(date[2]);
        return key.toString();
    }

    private String getSolarTerm(int[] cyear, boolean exactOnly) {
        String result = null;
        if (solarTermTables == null) {
            loadSolarTermTables();
        }

        // 20 March 2024 gives 20240320, which is looked up in table index 2; a missing date yields
        // -1 and no term.
        int date = cyear[0] * 10000 + cyear[1] * 100 + cyear[2];
        int n, m;

        m = cyear[1] - 1;
        if (m >= 0 && m <= 11) {
            n = solarTermTables[m].get(date, -1);

            if (exactOnly) {
                if (n == 6) {
                    result = solarTermNames[n];
                }
            } else if (n != -1) {
                result = solarTermNames[n];
            }
        }

        return result;
    }

    /**
     * Each of the twelve tables twofour1 to twofour12 is read in full, mapping its date column to
     * its number column; 300 is only the starting capacity.
     */
    private void loadSolarTermTables() {
        solarTermTables = new SparseIntArray[12];

        SQLiteDatabase db = CalendarUtils.openLunarDatabase(context);

        for (int i = 0; i < 12; i++) {
            SparseIntArray array = new SparseIntArray(300);
            solarTermTables[i] = array;

            Cursor c = db.query("twofour" + (i + 1), null, null, null,
                    null, null, null);

            int dateIndex = c.getColumnIndex("date");
            int numberIndex = c.getColumnIndex("number");

            while (c.moveToNext()) {
                array.append(c.getInt(dateIndex), c.getInt(numberIndex));
            }

            c.close();
        }
    }
}
