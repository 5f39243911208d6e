package com.android.recurrence;

import java.util.ArrayList;
import java.util.List;

/**
 * An RFC 5545 RRULE value (calendar-common's EventRecurrence, under the name its callers use).
 * parseRule reads "FREQ=WEEKLY;BYDAY=MO,WE;UNTIL=20240630T155959Z" into the fields, toString
 * writes them back. Parts this class has no field for (BYSETPOS, BYYEARDAY...) are kept as
 * written.
 */
public class RecurrenceRule {
    public static final int SECONDLY = 1;
    public static final int MINUTELY = 2;
    public static final int HOURLY = 3;
    public static final int DAILY = 4;
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;
    public static final int YEARLY = 7;

    public static final int SU = 0x10000;
    public static final int MO = 0x20000;
    public static final int TU = 0x40000;
    public static final int WE = 0x80000;
    public static final int TH = 0x100000;
    public static final int FR = 0x200000;
    public static final int SA = 0x400000;

    static final String[] FREQ_NAMES = {null, "SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY",
            "MONTHLY", "YEARLY"};
    /** The days in Calendar order, SU first, as their two letters and as the constants. */
    static final String[] DAY_NAMES = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
    static final int[] DAYS = {SU, MO, TU, WE, TH, FR, SA};

    /** One of SECONDLY..YEARLY; 0 when the rule has no FREQ. */
    public int freq;
    /** The UNTIL value as written: "20240630" or "20240630T155959Z"; null when none. */
    public String until;
    /** COUNT; 0 when none. */
    public int count;
    /** INTERVAL; 0 when none (every period). */
    public int interval;
    /** WKST as one of SU..SA; 0 when none. */
    public int weekStart;
    /** BYDAY days (SU..SA), each with its ordinal in bydayNum (0 for every such day, -1 last). */
    public int[] byday;
    public int[] bydayNum;
    /** BYMONTHDAY values. */
    public int[] bymonthday;

    private final List<String> otherParts = new ArrayList<String>();

    /** Replaces this rule with the one written in rule; throws IllegalArgumentException on a bad value. */
    public void parseRule(String rule) {
        freq = 0;
        until = null;
        count = 0;
        interval = 0;
        weekStart = 0;
        byday = null;
        bydayNum = null;
        bymonthday = null;
        otherParts.clear();
        for (String part : rule.split(";")) {
            if (part.isEmpty()) {
                continue;
            }
            int equals = part.indexOf('=');
            if (equals <= 0) {
                throw new IllegalArgumentException("Bad part " + part + " in rule " + rule);
            }
            String name = part.substring(0, equals).toUpperCase();
            String value = part.substring(equals + 1);
            if (name.equals("FREQ")) {
                freq = indexOf(FREQ_NAMES, value.toUpperCase());
                if (freq <= 0) {
                    throw new IllegalArgumentException("Bad FREQ in rule " + rule);
                }
            } else if (name.equals("UNTIL")) {
                until = value;
            } else if (name.equals("COUNT")) {
                count = Integer.parseInt(value);
            } else if (name.equals("INTERVAL")) {
                interval = Integer.parseInt(value);
            } else if (name.equals("WKST")) {
                weekStart = dayOf(value);
            } else if (name.equals("BYDAY")) {
                String[] days = value.split(",");
                byday = new int[days.length];
                bydayNum = new int[days.length];
                for (int i = 0; i < days.length; i++) {
                    String day = days[i].trim();
                    byday[i] = dayOf(day.substring(day.length() - 2));
                    String ordinal = day.substring(0, day.length() - 2);
                    bydayNum[i] = ordinal.isEmpty() ? 0 : Integer.parseInt(ordinal.replace("+", ""));
                }
            } else if (name.equals("BYMONTHDAY")) {
                String[] days = value.split(",");
                bymonthday = new int[days.length];
                for (int i = 0; i < days.length; i++) {
                    bymonthday[i] = Integer.parseInt(days[i].trim());
                }
            } else {
                otherParts.add(name + "=" + value);
            }
        }
    }

    /** Whether the rule has parts beyond FREQ, UNTIL, COUNT, INTERVAL, WKST, BYDAY and BYMONTHDAY. */
    public boolean hasOtherParts() {
        return !otherParts.isEmpty();
    }

    private static String dayToString(int day) {
        int index = indexOf(DAYS, day);
        if (index < 0) {
            throw new IllegalArgumentException("Not a day: " + day);
        }
        return DAY_NAMES[index];
    }

    private static int dayOf(String name) {
        int index = indexOf(DAY_NAMES, name.toUpperCase());
        if (index < 0) {
            throw new IllegalArgumentException("Not a day: " + name);
        }
        return DAYS[index];
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (name.equals(names[i])) {
                return i;
            }
        }
        return -1;
    }

    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        StringBuilder rule = new StringBuilder();
        if (freq > 0) {
            rule.append("FREQ=").append(FREQ_NAMES[freq]);
        }
        if (until != null) {
            rule.append(";UNTIL=").append(until);
        }
        if (count > 0) {
            rule.append(";COUNT=").append(count);
        }
        if (interval > 0) {
            rule.append(";INTERVAL=").append(interval);
        }
        if (weekStart != 0) {
            rule.append(";WKST=").append(dayToString(weekStart));
        }
        if (byday != null && byday.length > 0) {
            rule.append(";BYDAY=");
            for (int i = 0; i < byday.length; i++) {
                if (i > 0) {
                    rule.append(',');
                }
                if (bydayNum != null && bydayNum[i] != 0) {
                    rule.append(bydayNum[i]);
                }
                rule.append(dayToString(byday[i]));
            }
        }
        if (bymonthday != null && bymonthday.length > 0) {
            rule.append(";BYMONTHDAY=");
            for (int i = 0; i < bymonthday.length; i++) {
                if (i > 0) {
                    rule.append(',');
                }
                rule.append(bymonthday[i]);
            }
        }
        for (String part : otherParts) {
            rule.append(';').append(part);
        }
        return rule.length() > 0 && rule.charAt(0) == ';' ? rule.substring(1) : rule.toString();
    }
}
