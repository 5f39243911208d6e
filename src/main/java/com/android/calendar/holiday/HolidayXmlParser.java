/*
 * Reads holiday definitions for the device's country and passes each day to HolidayCache through
 * addHolidayOn. The constructor picks the source. A downloaded file in the files directory is used
 * when the stored latest year is above 2020 and the file opens. Otherwise a bundled XML resource
 * is used for China or Japan. parse walks holidays, year, group and days elements, and it closes
 * the source in its finally block. A year element sets the year used by dates that omit one, and
 * maxYear keeps the highest year value seen.
 */
package com.android.calendar.holiday;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.util.Xml;

import com.android.calendar.GeneralPreferences;
import com.draberen.calendar.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class HolidayXmlParser {
    XmlPullParser parser;
    InputStream input;
    int year;
    String workingDayName;
    int maxYear;
    /**
     * These two Calendars are reused for every days element.
     */
    Calendar startDay = Calendar.getInstance();
    Calendar endDay = Calendar.getInstance();

    public HolidayXmlParser(Context context) {
        boolean parseFromStaticFile = true;
        // This also sets the country shared with HolidayCache for the rest of the process.
        HolidayCache.country = context.getResources().getConfiguration().locale
                .getCountry();
        int latest_year = GeneralPreferences.getSharedPreferences(context).getInt(
                "preferences_holidays_lastest_year", 2020);

        if (latest_year > 2020) {
            // China reads holidays.xml and any other country reads holidays-<country>.xml, for
            // example holidays-JP.xml. These match the names HolidayDownloadTask writes.
            String fileName = HolidayCache.country.equals(Locale.CHINA
                    .getCountry()) ? "holidays.xml" : "holidays-"
                    + HolidayCache.country + ".xml";
            File holidayFile = new File(context.getFilesDir().getPath()
                    + File.separator + fileName);
            if (holidayFile.exists()) {
                parser = Xml.newPullParser();
                try {
                    input = new FileInputStream(holidayFile);
                    parser.setInput(input, "UTF-8");
                    // Only a successful setInput skips the bundled fallback below.
                    parseFromStaticFile = false;
                } catch (FileNotFoundException e) {
                    Log.e("CAL_holidays", "Error:" + e);
                } catch (XmlPullParserException e) {
                    Log.e("CAL_holidays", "Error:" + e);
                    try {
                        // input is non-null here because the FileInputStream opened before
                        // setInput threw.
                        input.close();
                    } catch (IOException ignored) {
                        // ignore
                    }
                    input = null;
                }
            }
        }

        if (parseFromStaticFile) {
            if (HolidayCache.country.equals(Locale.CHINA.getCountry())) {
                // Other countries get no bundled resource.
                parser = context.getResources().getXml(R.xml.holidays);
            } else if (HolidayCache.country.equals(Locale.JAPAN.getCountry())) {
                parser = context.getResources().getXml(R.xml.holidays_ja);
            }
        }
    }

    private boolean isStartTag(String tagName) throws XmlPullParserException {
        return parser.getEventType() == XmlPullParser.START_TAG
                && tagName.equals(parser.getName());
    }

    private boolean isEndTag(String tagName) throws XmlPullParserException {
        return parser.getEventType() == XmlPullParser.END_TAG
                && tagName.equals(parser.getName());
    }

    public void parse() {
        try {
            int event;

            // Outer loop over top-level events; only a holidays element is processed.
            for (event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
                    .next()) {
                if (isStartTag("holidays")) {
                    workingDayName = parser.getAttributeValue(null,
                            "working_day_name");
                    // nextTag skips whitespace and stops at the first child tag.
                    parser.nextTag();

                    // parseYear returns positioned on its year end tag, so next moves past it.
                    while (!isEndTag("holidays")) {
                        if (isStartTag("year")) {
                            parseYear();
                        }
                        parser.next();
                    }
                }
            }
        } catch (XmlPullParserException e) {
            Log.e("CAL_holidays", "Parse holiday data failed", e);
        } catch (IOException e) {
            Log.e("CAL_holidays", "Parse holiday data failed", e);
        } finally {
            // Resource parsers are closed themselves, and file-based parsers are closed through
            // their input stream.
            if (parser instanceof XmlResourceParser) {
                ((XmlResourceParser) parser).close();
            } else if (input != null) {
                try {
                    input.close();
                } catch (Exception ignored) {
                    // ignore
                }
            }
        }
    }

    private void parseYear() throws IOException, XmlPullParserException {
        String targetYear = parser.getAttributeValue(null, "value");
        // A year element with no value keeps the previous year, which starts at 0.
        if (targetYear != null) {
            year = Integer.parseInt(targetYear);
        }
        if (year > maxYear) {
            maxYear = year;
        }

        while (!isEndTag("year")) {
            if (isStartTag("group")) {
                parseGroup();
            }
            parser.next();
        }
    }

    private void parseGroup() throws IOException, XmlPullParserException {
        // The group's name becomes the name of every holiday day inside it.
        String groupName = parser.getAttributeValue(null, "name");

        while (!isEndTag("group")) {
            if (isStartTag("days")) {
                parseDays(groupName);
            }
            parser.next();
        }
    }

    private void parseDays(String name) {
        String startDate;
        String endDate;
        Calendar date = this.startDay;
        Calendar endCalendar = this.endDay;
        XmlPullParser xmlParser = parser;
        int flag = HolidayEntry.FLAG_WORKING;
        String type = parser.getAttributeValue(null, "type");
        // Any type other than "working", including a missing one, is treated as a holiday.
        if (!"working".equals(type)) {
            flag = HolidayEntry.FLAG_HOLIDAY;
        }
        startDate = xmlParser.getAttributeValue(null, "start");
        endDate = xmlParser.getAttributeValue(null, "end");
        parseDate(date, startDate);
        if (endDate != null) {
            parseDate(endCalendar, endDate);
        } else {
            // With no end attribute, the range is the single start day.
            endCalendar.setTimeInMillis(date.getTimeInMillis());
        }

        if (flag == HolidayEntry.FLAG_WORKING) {
            // Working days take the holidays element's working_day_name instead of the group name.
            name = workingDayName;
        }
        // The range is inclusive: start 10/1 and end 10/7 make seven addHolidayOn calls, one per
        // day.
        while (date.compareTo(endCalendar) <= 0) {
            HolidayCache.addHolidayOn(name, flag, date);
            date.add(Calendar.DATE, 1);
        }
    }

    private void parseDate(Calendar date, String dateStr) {
        // "10/1" uses the current year element's value, while "2021/1/3" carries its own year and
        // gives year 2021, month 0, day 3.
        String parts[] = dateStr.split("/");
        int index = 0;

        int year = this.year;

        if (parts.length == 3) {
            year = Integer.parseInt(parts[index++]);
        }
        int month = Integer.parseInt(parts[index++]);
        int day = Integer.parseInt(parts[index++]);

        date.set(year, month - 1, day);
    }
}
