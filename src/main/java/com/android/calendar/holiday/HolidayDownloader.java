/*
 * Decides at most once a day whether to start a HolidayDownloadTask, and supplies the blocking
 * HTTP and file helpers that task uses. Its static fields are shared with the task: lastCheckTime
 * limits checks within the process and latestYear holds the newest known holiday year.
 * checkForUpdate sets serverUrl and downloadDir before starting the task. The network and file
 * helpers log their errors and return 0, null or false rather than throwing.
 */
package com.android.calendar.holiday;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.calendar.GeneralPreferences;
import com.android.calendar.dateparse.CalendarLog;
import com.android.calendar.setting.HttpRequest;
import com.android.calendar.setting.HttpRequestException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HolidayDownloader {
    static long lastCheckTime = 0;
    public static int latestYear = 0;
    static String downloadDir;
    /** Where version.txt and the holiday files are fetched from: preference preferences_holidays_server. */
    static String serverUrl = "https://holidays.example/";

    public static boolean checkForUpdate(Context context) {
        boolean updating = false;
        long currentTime = System.currentTimeMillis();

        // lastCheckTime 0 means no check has happened in this process yet. Within 86,400,000 ms
        // (24 hours) of a check, this returns false without reading preferences.
        if (lastCheckTime != 0 && currentTime < lastCheckTime + 86400000) {
            // already checked today, nothing to do
            return updating;
        }

        SharedPreferences prefs = GeneralPreferences.getSharedPreferences(context);
        long lastTime = prefs.getLong(
                "preferences_last_time_download", 0);
        // The default 2020 matches HolidayXmlParser's threshold, and only a stored year above 2020
        // makes the parser look for downloaded files.
        latestYear = prefs
                .getInt("preferences_holidays_lastest_year",
                        2020);
        serverUrl = prefs.getString("preferences_holidays_server", "https://holidays.example/");

        // update every day
        if (currentTime >= lastTime + 86400000) {
            // true means a task was started; its result arrives later in onDownloadFinished, not
            // in this return value.
            updating = true;
            if (downloadDir == null) {
                // The trailing separator lets file names be appended directly to this path.
                downloadDir = context.getFilesDir().getPath() + File.separator;
            }
            HolidayDownloadTask task = new HolidayDownloadTask(context, prefs);
            task.execute();
        } else if (lastTime > currentTime) {
            lastCheckTime = currentTime;
            prefs.edit()
                    .putLong(
                            "preferences_last_time_download",
                            currentTime).commit();
        }

        return updating;
    }

    private static InputStream openStream(String url) {
        HttpRequest request = HttpRequest.get(url);
        InputStream stream = null;
        try {
            // A failed request is logged and yields null, which both callers treat as having no
            // data.
            stream = request.stream();
        } catch (HttpRequestException e) {
            Log.e("CAL_HolidaysDownloader", "Error:" + e);
        }

        return stream;
    }

    static boolean writeFile(byte[] data, String fileName) {
        boolean success = false;

        File targetFile = new File(fileName);

        DataOutputStream stream = null;
        try {
            // FileOutputStream replaces any existing file with the same name.
            stream = new DataOutputStream(new FileOutputStream(targetFile));
            stream.write(data);
            stream.flush();
            // true is returned only after both the write and the flush complete.
            success = true;
        } catch (FileNotFoundException e) {
            Log.e("CAL_HolidaysDownloader", "Error:" + e);
        } catch (IOException e) {
            Log.e("CAL_HolidaysDownloader", "Error:" + e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e2) {
                    // ignore
                }
            }
        }

        return success;
    }

    static int fetchRemoteVersion() {
        CalendarLog.debug("CAL_HolidaysDownloader", "begin to load version");
        int version = 0;
        InputStream input = openStream(serverUrl + "version.txt");
        if (input != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    input));
            try {
                // Only the first line is read. If the body is empty, readLine gives null and
                // parseInt throws NumberFormatException, which is caught and leaves version at 0.
                version = Integer.parseInt(reader.readLine());
            } catch (IOException e) {
                Log.e("CAL_HolidaysDownloader", "Error:" + e);
            } catch (NumberFormatException e) {
                Log.e("CAL_HolidaysDownloader", "Error:" + e);
            } finally {
                try {
                    reader.close();
                } catch (Exception e2) {
                    // ignore
                }
            }
        }

        return version;
    }

    static byte[] downloadBytes(String url) {
        byte data[] = null;
        CalendarLog.debug("CAL_HolidaysDownloader", "begin to load holidays");
        InputStream input = openStream(url);
        if (input != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            byte buffer[] = new byte[1024];
            int count = 0;

            try {
                // The stream is read in 1024-byte chunks until read returns -1.
                while ((count = input.read(buffer)) > -1) {
                    stream.write(buffer, 0, count);
                }
                // If any read fails, data stays null, so partial content is never handed to
                // writeFile.
                data = stream.toByteArray();
            } catch (IOException e) {
                Log.e("CAL_HolidaysDownloader", "Error:" + e);
            } finally {
                try {
                    input.close();
                } catch (Exception e2) {
                    // ignore
                }
                try {
                    stream.close();
                } catch (Exception e2) {
                    // ignore
                }
            }
        }

        return data;
    }
}
