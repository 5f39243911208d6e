/*
 * Finds one date and one time in a message body, mostly Chinese wording with Arabic or Chinese
 * numerals, and turns them into a reminder Calendar. parseCalendar removes URLs and cuts the text
 * to 140 characters. matchDate then tries year-month-day, month-day, relative-day and weekday
 * patterns in that order, and matchTime reads the first hour-and-minute form. Both steps write
 * into the same reminderTime object, so the time is applied to the day the date step chose. Most
 * parse helpers return whether the value is not in the past by the current clock. When nothing
 * usable is found, the result is the next whole hour.
 */
package com.android.calendar.dateparse;

import android.content.Context;
import android.util.Patterns;

import com.android.calendar.CalendarUtils;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CalendarParser {

    /**
     * smsDate is the message time in epoch milliseconds and is the base for relative-day words.
     * The sHas* flags record that a pattern matched, and the hasValide* flags record that the
     * match was accepted.
     */
    public static ParseResult parseCalendar(Context context, String body, long smsDate) {
        boolean hasValideDate = false;
        boolean hasValideTime = false;
        boolean sHasDate = false;
        boolean sHasTime = false;
        Calendar reminderTime = Calendar.getInstance();
        // parseWeekday's next-week branch sets DAY_OF_WEEK inside the week this first day bounds,
        // so the user's week start decides which date a weekday name lands on.
        reminderTime.setFirstDayOfWeek(CalendarUtils.getWeekStartDay(context));
        logMessage(body + "  smsdate:" + smsDate);

        try {
            // A null or empty body makes a later step throw, and the catch turns that into the
            // default time.
            String content = formatSnippet(stripUrls(body));
            DateMatch dateMatch = matchDate(content, reminderTime, smsDate);
            sHasDate = dateMatch.isDateFound();
            hasValideDate = dateMatch.isDateValid();
            String matcDateText = dateMatch.getMatchedText();
            // A second date in the rest of the text makes the first one ambiguous
            if (sHasDate && matcDateText != null && matchDate(content.replace(matcDateText, ""), Calendar.getInstance(), smsDate).isDateFound()) {
                // The probe used its own Calendar, so reminderTime still holds the first date's
                // values.
                hasValideDate = false;
            }
            // Runs after the date step on the same reminderTime. A 明 or 后 prefix on the time can
            // still move the day.
            TimeMatch timeMatch = matchTime(content, reminderTime);
            hasValideTime = timeMatch.isTimeValid();
            sHasTime = timeMatch.isTimeFound();
        } catch (Exception e) {
            // An exception clears the date-valid and time-found flags. A date found before the
            // failure then fails the check below, and with nothing found the first condition
            // fails, so any exception ends in the default time.
            CalendarLog.log("CalendarParser", "calendar parse text exception  " + e);
            hasValideDate = false;
            sHasTime = false;
        }
        // Keeps the parsed time only when a date or a time was found and every part found is
        // valid. For example, a valid date with an invalid time falls back to the default. The
        // empty branch keeps reminderTime as parsed.
        if (!(!sHasDate && !sHasTime) && (!sHasDate || hasValideDate) && (!sHasTime || hasValideTime)) {

        } else {
            reminderTime = defaultReminderTime();
        }
        ParseResult currentResult = new ParseResult(reminderTime, hasValideDate, hasValideTime, sHasDate, sHasTime);
        logMessage(reminderTime.getTime() + " hasValideDate=" + hasValideDate + "   hasValideTime=" + hasValideTime + "  sHasDate=" + sHasDate + "  sHasTime=" + sHasTime);

        return currentResult;
    }

    /**
     * The leading space lets each date pattern's first group, which needs one non-digit character
     * before the number, match a date at the very start of the text. matchDate skips that
     * character with start() + 1.
     */
    private static String formatSnippet(String snippet) {
        if (snippet == null || snippet.length() == 0) {
            return null;
        }
        if (snippet.length() > 140) {
            snippet = snippet.substring(0, 140);
        }
        return " " + snippet;
    }

    /**
     * Gives the next whole hour: at 14:25 this is 15:00, and at 23:40 it is 00:00 of the next day.
     */
    private static Calendar defaultReminderTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);

        return calendar;
    }

    /**
     * Uses only the first category that matches, in the order year, month, relative day, weekday.
     * matchedText keeps the text used so that parseCalendar can search the remainder for a second
     * date. reminderTime changes only through the chosen parse helper.
     */
    private static DateMatch matchDate(String content, Calendar reminderTime, long smsDate) {
        String yearStr;
        String monthStr;
        String rDayStr;
        String weekStr;
        boolean hasValideDate = false;
        boolean sHasDate = false;
        String matchedText = null;
        // Accepts years 13 to 19, optionally prefixed with 20, followed by a month, an optional
        // day, and 年/月, - or / separators, e.g. 2015年3月8日 or 15-3-8.
        Pattern yearPattern = Pattern.compile("([^0-9一壹二三四五六七八九十])(20|二零|二〇|)?(1|一|壹)([3-9]|三|四|五|六|七|八|九)[-年/](0?[1-9]|1[0-2]|一|壹|二|三|四|五|六|七|八|九|十|十一|十壹|十二)[-月/]((3[0-1]|[^3-9]?[0-9]|三十(一|壹)?|[一壹二]?十?(一|壹|二|三|四|五|六|七|八|九))(日|号|號|$|\\b))?");
        Pattern monthPattern = Pattern.compile("([^0-9一壹二三四五六七八九十])(0?[1-9]|1[0-2]|一|壹|二|三|四|五|六|七|八|九|十|十一|十壹|十二)[-月/]((3[0-1]|[^3-9]?[0-9]|三十(一|壹)?|[一壹二]?十?(一|壹|二|三|四|五|六|七|八|九))(日|号|號|$|\\b))?");
        Pattern dayPattern = Pattern.compile("([^0-9一壹二三四五六七八九十周週期拜])(3[0-1]|[^3-9]?[0-9]|三十(一|壹)?|[一壹二]?十?(一|壹|二|三|四|五|六|七|八|九)?)(日|号|號)");
        Pattern relativeDayPattern = Pattern.compile("(前天|昨天|今天|明天|大{0,3}(后|後)天)");
        Pattern weekdayPattern = Pattern.compile("(下{0,3}|上)(周|週|星期|礼拜|禮拜)([1-7]|一|壹|二|三|四|五|六|日|天)");

        Matcher yearMatcher = yearPattern.matcher(content);
        Matcher monthMatcher = monthPattern.matcher(content);
        dayPattern.matcher(content);
        Matcher relativeDayMatcher = relativeDayPattern.matcher(content);
        Matcher weekdayMatcher = weekdayPattern.matcher(content);
        if (yearMatcher.find()) {
            yearStr = content.substring(yearMatcher.start() + 1, yearMatcher.end());
            logMessage("year: " + yearStr);
            hasValideDate = parseYear(yearStr, reminderTime);
            matchedText = yearStr;
            sHasDate = true;
        } else if (monthMatcher.find()) {
            monthStr = content.substring(monthMatcher.start() + 1, monthMatcher.end());
            logMessage("month: " + monthStr);
            hasValideDate = parseMonth(monthStr, reminderTime, 0, true);
            matchedText = monthStr;
            sHasDate = true;
        } else if (relativeDayMatcher.find()) {
            rDayStr = content.substring(relativeDayMatcher.start(), relativeDayMatcher.end());
            logMessage("rday: " + rDayStr);
            hasValideDate = parseRelativeDay(rDayStr, reminderTime, smsDate);
            matchedText = rDayStr;
            sHasDate = true;
        } else if (weekdayMatcher.find()) {
            weekStr = content.substring(weekdayMatcher.start(), weekdayMatcher.end());
            logMessage("week: " + weekStr);
            hasValideDate = parseWeekday(weekStr, reminderTime);
            matchedText = weekStr;
            sHasDate = true;
        }
        return new DateMatch(matchedText, hasValideDate, sHasDate);
    }

    /**
     * Parses only the first match, and a second match returns at once. The relative-day prefix is
     * applied before the past-day check, so 明 and similar prefixes count toward that check.
     */
    private static TimeMatch matchTime(String content, Calendar reminderTime) {
        String times = null;
        boolean hasValideTime = false;
        boolean sHasTime = false;
        // An optional relative-day character, an optional morning or evening word, an hour in
        // digits or Chinese numerals, a separator (時, 點, 时, 点 or a colon), then an optional minute
        // part such as digits, 半 or 一刻.
        String HOUR_AND_MIN_REGEX_ZHCN_AND_ASKII = "(前|昨|今|明|后|後)?((早|早上|上午|上)(与|和)?)?(晚上|下午|傍晚|晚)?([0-1]?[0-9]|2[0-4]|(一|壹)?十?(一|壹|二|两|兩|三|四|五|六|七|八|九)|二?十(一|壹|二|三|四)?)[時|點|时|点|:|：](半|一刻|壹刻|[0-5][0-9]分?|(一(?!(起|块))|壹|二|三|四|五)?十?(一(?!(起|块))|壹|二|三|四|五|六|七|八|九)?分?)";
        Matcher timeMatcher = Pattern.compile(HOUR_AND_MIN_REGEX_ZHCN_AND_ASKII).matcher(content);
        int count = 0;
        while (timeMatcher.find()) {
            if (count <= 0) {
                times = content.substring(timeMatcher.start(), timeMatcher.end());
                logMessage(times);

                String time = times;
                // The prefix character has already shifted reminderTime, so it is cut off and
                // parseHour sees text that starts with the period word or the hour.
                if (parseRelativeDayForTime(times, reminderTime)) {
                    time = times.substring(1);
                }
                Calendar calendar = Calendar.getInstance();
                int nowYear = calendar.get(Calendar.YEAR);
                int nowDay = calendar.get(Calendar.DAY_OF_YEAR);
                int setYear = reminderTime.get(Calendar.YEAR);
                int setDay = reminderTime.get(Calendar.DAY_OF_YEAR);
                // A day earlier than today in the current year makes the time invalid. For today
                // itself, isNext makes parseHour reject hours that have passed.
                if (nowYear == setYear && nowDay > setDay) {
                    hasValideTime = false;
                } else {
                    hasValideTime = parseHour(time, reminderTime, nowYear == setYear && nowDay == setDay);
                }
                count++;
                sHasTime = true;
            } else {
                // More than one time in the text: found, but not valid
                return new TimeMatch(times, false, true);
            }
        }

        return new TimeMatch(times, hasValideTime, sHasTime);
    }

    /**
     * Removes everything Patterns.WEB_URL matches, so digits inside links are not read as dates or
     * times.
     */
    private static String stripUrls(String text) {
        String result = text.replaceAll(Patterns.WEB_URL.pattern(), "");
        return result;
    }

    /**
     * Reads only the last character before the first 年, - or / separator (or whitespace) as the
     * year digit. A later year than now sets January 1 of that year and reads month and day
     * without the not-past check, and the result is true whatever parseMonth returns. An equal
     * year keeps that check. An earlier year returns false.
     */
    private static boolean parseYear(String text, Calendar reminderTime) {
        Pattern p = Pattern.compile("[-年\\s/]");
        Matcher m = p.matcher(text);
        if (m.find()) {
            int fullYear = reminderTime.get(Calendar.YEAR);
            // For 2016 this gives 2016 % 201 = 6, so the text 2017 yields digit 7 > 6 and is set
            // as 7 + 2010 = 2017.
            int currentYear = fullYear % 201;
            String yearStr = text.substring(0, m.start());
            if (yearStr == null || yearStr.length() == 0) {
                return false;
            }
            char yearChar = yearStr.charAt(yearStr.length() - 1);
            int year = 0;
            if (Character.isDigit(yearChar)) {
                year = Integer.parseInt(yearChar + "");
            } else {
                year = digitValue(yearChar);
            }
            int currentEnd = m.end();
            if (year > currentYear) {
                year += 2010;
                reminderTime.set(Calendar.YEAR, year);
                reminderTime.set(Calendar.MONTH, 0);
                reminderTime.set(Calendar.DAY_OF_MONTH, 1);
                logMessage("parseYear1 :" + reminderTime.getTime());
                parseMonth(text, reminderTime, currentEnd, false);
                return true;
            } else if (year == currentYear) {
                logMessage("parseYear2 :" + reminderTime.getTime());
                return parseMonth(text, reminderTime, currentEnd, true);
            }

        }
        return false;

    }

    /**
     * start is the index just after the year separator, or 0 for a month-first match. With nextM,
     * a later month is set with day 1 and its day is read freely, the current month needs a day
     * not before today, and an earlier month returns false. Without nextM, the month is set as
     * given. month-- converts to Calendar's 0-based months; e.g. 3月5日 in February sets MONTH 2 and
     * day 5.
     */
    private static boolean parseMonth(String text, Calendar reminderTime, int start, boolean nextM) {
        text = text.substring(start);
        Pattern p = Pattern.compile("[-月\\s/]");
        Matcher m = p.matcher(text);
        if (m.find()) {
            int month = parseNumber(text.substring(0, m.start()));

            int currentEnd = m.end();
            if (month < 0) {
                return false;
            }
            if (nextM) {
                final Calendar calendar = Calendar.getInstance();
                int currentMonth = calendar.get(Calendar.MONTH) + 1;
                if (month > currentMonth) {
                    month--;
                    reminderTime.set(Calendar.MONTH, month);
                    reminderTime.set(Calendar.DAY_OF_MONTH, 1);
                    logMessage("parseMonth1 :" + reminderTime.getTime());
                    // The day result is ignored here, so a month with no day part stays on the
                    // 1st.
                    parseDay(text, reminderTime, currentEnd, false);
                    return true;
                } else if (month == currentMonth) {
                    logMessage("parseMonth2 :" + reminderTime.getTime());
                    return parseDay(text, reminderTime, currentEnd, true);
                }
            } else {
                month--;
                reminderTime.set(Calendar.MONTH, month);
                reminderTime.set(Calendar.DAY_OF_MONTH, 1);
                logMessage("parseMonth3 :" + reminderTime.getTime());
                parseDay(text, reminderTime, currentEnd, false);
                return true;
            }
        }
        return false;

    }

    /**
     * Reads what follows the month separator after dropping a trailing 日, 号 or 號. Empty text
     * returns false. With isNext the day must be today or later, so 5号 on the 8th fails.
     */
    private static boolean parseDay(String text, Calendar reminderTime, int start, boolean isNext) {
        text = text.substring(start);
        if (text == null || text.length() < 1) {
            return false;
        }
        char dayChar = text.charAt(text.length() - 1);
        if (dayChar == '号' || dayChar == '日' || dayChar == '號') {
            text = text.substring(0, text.length() - 1);
        }
        int day = parseNumber(text);
        if (day < 0) {
            return false;
        }
        if (isNext) {
            Calendar calendar = Calendar.getInstance();
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            if (day >= currentDay) {
                reminderTime.set(Calendar.DAY_OF_MONTH, day);
                logMessage("parseDay1 :" + reminderTime.getTime());
                return true;
            }
        } else {
            reminderTime.set(Calendar.DAY_OF_MONTH, day);
            logMessage("parseDay2 :" + reminderTime.getTime());
            return true;
        }
        return false;
    }

    /**
     * Counts from smsDate, not from now, and then requires the result to be today or later by the
     * current clock. Forms ending in 后天 add their own length in days: 后天 adds 2 and 大后天 adds 3. 前天
     * and 昨天 match the pattern but return false.
     */
    private static boolean parseRelativeDay(String text, Calendar calendar, long smsDate) {
        calendar.setTimeInMillis(smsDate);
        if ("今天".equals(text)) {
            logMessage("parseRelativeDay1 :" + calendar.getTime());
        } else if ("明天".equals(text)) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            logMessage("parseRelativeDay2 :" + calendar.getTime());
        } else if (text != null && (text.endsWith("后天") || text.endsWith("後天"))) {
            calendar.add(Calendar.DAY_OF_YEAR, text.length());
            logMessage("parseRelativeDay3 :" + calendar.getTime());
        } else {
            return false;
        }
        // Must >= current day
        final Calendar currentCal = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) > currentCal.get(Calendar.YEAR)
                || (calendar.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) >= currentCal.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Moves reminderTime by the first character of a time match: 今 keeps the day, 明 adds one day,
     * 后 or 後 adds two, and 前 or 昨 subtracts one. The move is added to whatever day the date step
     * left. A true result tells matchTime to drop that character.
     */
    private static boolean parseRelativeDayForTime(String text, Calendar calendar) {
        if (text != null) {
            if (text.startsWith("今")) {
                logMessage("parseRelativeDayForTime1 :" + calendar.getTime());
                return true;
            } else if (text.startsWith("明")) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                logMessage("parseRelativeDayForTime2 :" + calendar.getTime());
                return true;
            } else if (text.startsWith("后") || text.startsWith("後")) {
                calendar.add(Calendar.DAY_OF_YEAR, 2);
                logMessage("parseRelativeDayForTime3 :" + calendar.getTime());
                return true;
            } else if (text.startsWith("前") || text.startsWith("昨")) {
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                return true;
            }
        }
        return false;
    }

    /**
     * A 上 prefix is never valid. Each leading 下 adds one week, and the weekday is then set inside
     * that week. Without a prefix, the weekday must be today or later in Calendar order; e.g. on
     * Wednesday (4), 周五 (6) adds 2 days.
     */
    private static boolean parseWeekday(String text, Calendar reminderTime) {
        if (text == null || text.length() < 1) {
            return false;
        }
        boolean hasValideDate = false;
        logValue(text.charAt(0));
        if ('上' == text.charAt(0)) {
            // a day of last week is never accepted
        } else if (parseNextWeek(text, 0, reminderTime)) {
            logValue(text.charAt((text.length() - 1)));
            int chooseday = weekdayToCalendarDay(text.charAt((text.length() - 1)));
            reminderTime.set(Calendar.DAY_OF_WEEK, chooseday);
            hasValideDate = true;
        } else {
            Calendar calendar = Calendar.getInstance();
            int currentWeekday = calendar.get(Calendar.DAY_OF_WEEK);
            int weekday = weekdayToCalendarDay(text.charAt(text.length() - 1));
            if (weekday >= currentWeekday) {
                reminderTime.add(Calendar.DAY_OF_WEEK, weekday - currentWeekday);
                hasValideDate = true;
            } else if (weekday == Calendar.SUNDAY) {
                reminderTime.add(Calendar.DAY_OF_WEEK, Calendar.SATURDAY + 1 - currentWeekday);
                hasValideDate = true;
            }
        }
        return hasValideDate;
    }

    /**
     * Takes the hour before the first separator and applies the period word: 晚上, 傍晚 or 晚 add 12,
     * 上午, 早上 or 早 turn 12 into 0, and 下午 adds 12 except to 12. So 下午3点 gives 15 and 上午12点 gives 0.
     */
    private static boolean parseHour(String text, Calendar reminderTime, boolean isNext) {
        Pattern p = Pattern.compile("[時|时|點|点|:|：]");
        Matcher m = p.matcher(text);

        if (m.find()) {
            String hourStr = text.substring(0, m.start());
            int hour;
            int adj;
            if (hourStr.startsWith("晚上") || hourStr.startsWith("傍晚") || hourStr.startsWith("晚")) {
                hour = parseNumber(hourStr.substring(hourStr.startsWith("晚上") || hourStr.startsWith("傍晚") ? 2 : 1, hourStr.length()));
                adj = 12;
            } else if (hourStr.startsWith("上午") || hourStr.startsWith("早上") || hourStr.startsWith("早")) {
                hour = parseNumber(hourStr.substring(hourStr.startsWith("上午") || hourStr.startsWith("早上") ? 2 : 1, hourStr.length()));
                adj = hour == 12 ? -12 : 0;
            } else if (hourStr.startsWith("下午")) {
                hour = parseNumber(hourStr.substring(2, hourStr.length()));
                adj = hour == 12 ? 0 : 12;
            } else {
                hour = parseNumber(hourStr);
                adj = 0;
            }
            if (hour < 0) {
                return false;
            }
            hour += adj;
            // Brings values above 24 back by 12, so 晚13点 gives 25 and then 13. A value of 24 is
            // kept as it is.
            while (hour > 24) {
                hour -= 12;
            }
            int currentEnd = m.end();
            logMessage("parseHour " + isNext);
            // isNext is true when the day is today. A later hour is set and its minutes are read
            // freely, the current hour needs minutes not before now, and an earlier hour returns
            // false.
            if (isNext) {
                final Calendar calendar = Calendar.getInstance();
                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                if (hour > currentHour) {
                    reminderTime.set(Calendar.HOUR_OF_DAY, hour);
                    reminderTime.set(Calendar.MILLISECOND, 0);
                    reminderTime.set(Calendar.SECOND, 0);
                    reminderTime.set(Calendar.MINUTE, 0);
                    logMessage("parseHour1 " + reminderTime.getTime());
                    parseMinute(text, reminderTime, currentEnd, false);
                    return true;
                } else if (hour == currentHour) {
                    reminderTime.set(Calendar.MILLISECOND, 0);
                    reminderTime.set(Calendar.SECOND, 0);
                    reminderTime.set(Calendar.MINUTE, 0);
                    logMessage("parseHour2 " + reminderTime.getTime());
                    return parseMinute(text, reminderTime, currentEnd, true);
                }
            } else {
                reminderTime.set(Calendar.HOUR_OF_DAY, hour);
                reminderTime.set(Calendar.MILLISECOND, 0);
                reminderTime.set(Calendar.SECOND, 0);
                reminderTime.set(Calendar.MINUTE, 0);
                logMessage("parseHour3 " + reminderTime.getTime());
                parseMinute(text, reminderTime, currentEnd, false);

                return true;
            }

        }
        return false;

    }

    /**
     * Nothing after the separator means a whole hour and counts as valid. A trailing 分 is dropped,
     * but 分 on its own fails. 半 reads as 30, and 一刻 reads as 1 * 10 + 5 = 15 through digitValue.
     */
    private static boolean parseMinute(String text, Calendar reminderTime, int start, boolean isNext) {
        if (text.length() <= start) {
            return true;
        }
        text = text.substring(start);
        char lastC = text.charAt(text.length() - 1);
        if (lastC == '分') {
            if (text.length() == 1) {
                return false;
            } else {
                text = text.substring(0, text.length() - 1);
            }
        }
        int min = parseNumber(text);
        if (min < 0) {
            return false;
        }
        if (isNext) {
            Calendar calendar = Calendar.getInstance();
            int currentMin = calendar.get(Calendar.MINUTE);
            if (min >= currentMin) {
                reminderTime.set(Calendar.MINUTE, min);
                reminderTime.set(Calendar.MILLISECOND, 0);
                reminderTime.set(Calendar.SECOND, 0);
                logMessage("parseMinute1 " + reminderTime.getTime());
                return true;
            }
        } else {
            reminderTime.set(Calendar.MINUTE, min);
            reminderTime.set(Calendar.MILLISECOND, 0);
            reminderTime.set(Calendar.SECOND, 0);
            logMessage("parseMinute2 " + reminderTime.getTime());
            return true;
        }
        return false;
    }

    /**
     * Adds one week for each consecutive 下 starting at index i, recursing to the next character.
     * Returns true only if the character at i is 下.
     */
    private static boolean parseNextWeek(String text, int i, Calendar reminderTime) {
        if (i >= 0 && '下' == text.charAt(i)) {
            reminderTime.add(Calendar.WEEK_OF_YEAR, 1);
            logMessage("add a week " + reminderTime.get(Calendar.WEEK_OF_YEAR));
            parseNextWeek(text, i + 1, reminderTime);
            return true;
        }
        return false;
    }

    /**
     * Any character not listed, including 一, 壹 and 1, falls through to MONDAY.
     */
    private static int weekdayToCalendarDay(char weekday) {
        // Convert week day to Calendar day
        switch (weekday) {
            case '7':
            case '日':
            case '天':
                return Calendar.SUNDAY;
            case '2':
            case '二':
            case '兩':
            case '两':
                return Calendar.TUESDAY;
            case '3':
            case '三':
                return Calendar.WEDNESDAY;
            case '4':
            case '四':
                return Calendar.THURSDAY;
            case '5':
            case '五':
                return Calendar.FRIDAY;
            case '6':
            case '六':
                return Calendar.SATURDAY;
        }
        return Calendar.MONDAY;
    }

    /**
     * Reads a one- to three-character number from its first and last characters only, each a digit
     * or a Chinese numeral. Spaces are removed first, and any other length gives -1. For example,
     * 8 gives 8, 十五 gives 15, 二十 gives 20 and 12 gives 12.
     */
    private static int parseNumber(String text) {
        text = text.replaceAll(" ", "");
        int length = text.length();
        if (length > 3 || length < 1) {
            return -1;
        }
        char firstC = text.charAt(0);
        int firstNum = 0;
        if (Character.isDigit(firstC)) {
            firstNum = Integer.parseInt(firstC + "");
        } else {
            firstNum = digitValue(firstC);
        }

        char lastC = text.charAt(text.length() - 1);
        int lastNum = 0;
        if (Character.isDigit(lastC)) {
            lastNum = Integer.parseInt(lastC + "");
        } else {
            lastNum = digitValue(lastC);
        }

        int num = 0;
        switch (length) {
            case 1:
                num = firstNum;
                break;
            case 3:
                // e.g. 二十五: tens from the first character, units from the last
                num = firstNum * 10 + lastNum;
                break;
            case 2:
                if (firstNum == 10) {
                    // 10X
                    num = 10 + lastNum;
                } else if (lastNum == 10) {
                    // X0
                    num = firstNum * 10;
                } else {
                    num = firstNum * 10 + lastNum;
                }
                break;
            default:
                num = -1;
                break;
        }
        return num;
    }

    /**
     * 十 returns 10 for parseNumber's two-character cases, 刻 returns 5 so that 一刻 reads as 15, 半
     * returns 30 minutes, and any other character returns -1.
     */
    private static int digitValue(char lastC) {
        switch (lastC) {
            case '零':
            case '〇':
                return 0;
            case '一':
            case '壹':
                return 1;
            case '二':
            case '兩':
            case '两':
                return 2;
            case '三':
                return 3;
            case '四':
                return 4;
            case '五':
            case '刻':
                return 5;
            case '六':
                return 6;
            case '七':
                return 7;
            case '八':
                return 8;
            case '九':
                return 9;
            case '十':
                return 10;
            case '半':
                return 30;
        }
        return -1;
    }

    /**
     * The parameter is an int, so a char argument is logged as its numeric code rather than as the
     * character.
     */
    private static void logValue(int lastC) {
        logMessage(lastC + "");
    }

    private static void logMessage(String msg) {
        CalendarLog.log("CalendarParser", msg);
    }
}
