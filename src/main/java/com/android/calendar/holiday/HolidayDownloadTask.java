/*
 * Runs the holiday download off the main thread and records the outcome in preferences once it
 * finishes. downloadHolidays fetches the server's version number. Only when that number is above
 * HolidayDownloader.latestYear does it save the general and Japanese holiday files into
 * downloadDir. onDownloadFinished then stores the check time and, on success, the new year, and
 * asks HolidayCache to refresh.
 */
package com.android.calendar.holiday;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.android.calendar.dateparse.CalendarLog;

import java.util.Locale;

class HolidayDownloadTask extends AsyncTask<String, Integer, Boolean> {
    Context context;
    SharedPreferences prefs;

    HolidayDownloadTask(Context context, SharedPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return downloadHolidays(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onDownloadFinished(result);
    }

    protected void onDownloadFinished(Boolean updated) {
        SharedPreferences.Editor editor = prefs.edit();
        // The check time is saved even when nothing was downloaded, so checkForUpdate waits
        // another day before trying again.
        editor.putLong("preferences_last_time_download",
                HolidayDownloader.lastCheckTime);
        editor.commit();

        if (updated) {
            CalendarLog.debug("CAL_HolidaysDownloader", "load holidays succeeded for year "
                    + HolidayDownloader.latestYear);
            // The year is persisted only after a successful write, and HolidayXmlParser reads it
            // to decide between downloaded files and bundled resources.
            editor.putInt(
                    "preferences_holidays_lastest_year",
                    HolidayDownloader.latestYear);
            editor.commit();
            HolidayCache.refresh(context);
        } else {
            CalendarLog
                    .debug("CAL_HolidaysDownloader", "no need to update holidays.");
        }
    }

    protected Boolean downloadHolidays(String... params) {
        boolean success = false;
        int version = HolidayDownloader.fetchRemoteVersion();
        HolidayDownloader.lastCheckTime = System.currentTimeMillis();

        // fetchRemoteVersion returns 0 when the version cannot be read, so a failed read skips the
        // download whenever latestYear is 0 or more.
        if (version > HolidayDownloader.latestYear) {
            // The in-memory year is raised before either file is fetched.
            HolidayDownloader.latestYear = version;

            byte data[] = HolidayDownloader
                    .downloadBytes(HolidayDownloader.serverUrl + "holidays.xml");
            if (data != null) {
                success = HolidayDownloader.writeFile(data,
                        HolidayDownloader.downloadDir + "holidays.xml");
            }

            data = HolidayDownloader
                    .downloadBytes(HolidayDownloader.serverUrl + "holidays_ja.xml");
            if (data != null) {
                // success holds the result of the last write attempted. If the first write
                // succeeds and the Japanese data is null, it stays true; if the second write
                // fails, it becomes false.
                success = HolidayDownloader.writeFile(data,
                        HolidayDownloader.downloadDir + "holidays-"
                                + Locale.JAPAN.getCountry() + ".xml");
            }
        }

        return success;
    }
}
