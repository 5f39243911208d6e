/*
 * Mirrors chosen user settings from the secondary preferences into the primary statistics
 * preferences under short data keys, and later uploads and empties the primary store. init must
 * run first: it stores the application context that every preference lookup uses, fills the
 * name-to-data-key maps, copies every mapped setting once, and registers the caller's listener so
 * onPreferenceChanged can refresh single keys. Values are copied as strings or booleans, and the
 * three voice-slot settings are folded into one string per slot. uploadAndClear sends everything
 * stored as JSON, plus the basic request parameters, and then clears it.
 */
package tqt.weibo.cn.tqtsdk.log.tqt.log.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

import tqt.weibo.cn.tqtsdk.kit.io.LocationHelper;
import tqt.weibo.cn.tqtsdk.kit.io.NetworkUtils;
import tqt.weibo.cn.tqtsdk.kit.io.PrefsProvider;
import tqt.weibo.cn.tqtsdk.kit.io.PrefsUtils;

/**
 * 设置项统计
 */
public final class SettingsLogger {
    /**
     * Maps a preference name to a data key for values whose AUTOLOCATE token is replaced by L plus
     * a city code before storing.
     */
    private static final HashMap sLocationKeys = new HashMap();

    /**
     * Nine entries: the play flag, repeat and time names of each of three slots map to s1a, s2a or
     * s3a, so all three names of a slot share one data key.
     */
    private static final HashMap sPlayKeys = new HashMap();

    private static final HashMap sStringKeys = new HashMap();

    private static final HashMap sBooleanKeys = new HashMap();

    /**
     * Set by init and read by every prefs accessor, so init must come before any other call.
     */
    private static Context sAppContext = null;

    private static void syncAllPreferences() {

        // Each row is {data key, preference name}; the loops below store the pair the other way
        // round, from name to data key.
        final String[][] tts = { { "s1a", "first_play" }, { "s1a", "first_tts_repeat" }, { "s1a", "first_tts_time" },
                { "s2a", "second_play" }, { "s2a", "second_tts_repeat" }, { "s2a", "second_tts_time" }, { "s3a", "third_play" },
                { "s3a", "third_tts_repeat" }, { "s3a", "third_tts_time" } };
        for (int i = 0; i < tts.length; i++) {
            final String name = tts[i][1];

            sPlayKeys.put(name, tts[i][0]);
        }

        final String[][] params = { { "siocutp", "used_tts_id" }, { "siocubp", "used_background_id" } };
        for (int i = 0; i < params.length; i++) {
            sStringKeys.put(params[i][1], params[i][0]);
        }

        final String[][] params0 = { { "biuaa", "weather_animation" }, { "binwa", "sina.mobile.tianqitong.spkey_boolean_use_weather_notification_current_weather" }, { "zdldbg", "phone_area" } };

        for (int i = 0; i < params0.length; i++) {
            final String name = params0[i][1];

            if (name != null) {
                sBooleanKeys.put(name, params0[i][0]);
            }
        }

        for (final Object item : sStringKeys.keySet()) {
            String key = (String) item;
            String dataKey = (String) sStringKeys.get(key);
            if (dataKey != null) {
                // An absent setting is copied as the empty string.
                String value = getSecondaryPrefs().getString(key, "");
                setString(dataKey, value);
            }
        }

        for (final Object item : sBooleanKeys.keySet()) {
            String key = (String) item;
            String dataKey = (String) sBooleanKeys.get(key);
            if (dataKey != null) {
                // An absent boolean counts as false and is still written, so every mapped boolean
                // data key exists after a sync.
                boolean value = getSecondaryPrefs().getBoolean(key, false);
                if (value) {
                    setBooleanTrue(dataKey);
                } else {
                    setBooleanFalse(dataKey);
                }
            }
        }

        // All three names of a slot resolve to the same data key, so each slot string is computed
        // and written three times with the same result.
        for (final Object item : sPlayKeys.keySet()) {
            String key = (String) item;
            String dataKey = (String) sPlayKeys.get(key);
            if (dataKey != null) {
                String sPlay = "";
                String sTimes = "";
                String sTime = "";

                if (dataKey.equals("s1a")) {
                    sPlay = "first_play";
                    sTimes = "first_tts_repeat";
                    sTime = "first_tts_time";
                } else if (dataKey.equals("s2a")) {
                    sPlay = "second_play";
                    sTimes = "second_tts_repeat";
                    sTime = "second_tts_time";
                } else if (dataKey.equals("s3a")) {
                    sPlay = "third_play";
                    sTimes = "third_tts_repeat";
                    sTime = "third_tts_time";
                }

                String spFlag = getSecondaryPrefs().getBoolean(sPlay, false) ? "t" : "f";
                String spTimes = getSecondaryPrefs().getString(sTimes, "_12345");
                String spTime = getSecondaryPrefs().getString(sTime, "_1204");
                // The time setting needs at least five characters; characters 1-2 and 3-4 become
                // HH:MM. With nothing stored, the slot string is f_12345_12:04: flag f, repeat
                // _12345, then _ and the time _1204 reformatted.
                String spT = spTime.substring(1, 3) + ":" + spTime.substring(3, 5);

                String spTts = spFlag + spTimes + "_" + spT;

                setString(dataKey, spTts);
            }
        }

        for (final Object item : sLocationKeys.keySet()) {
            String key = (String) item;
            String dataKey = (String) sLocationKeys.get(key);
            if (dataKey != null) {
                String value = getSecondaryPrefs().getString(key, "");
                // During sync the city code comes from the secondary preference locate_citycode;
                // for example, code 123 turns AUTOLOCATE into L123.
                String value2 = value.replace("AUTOLOCATE", "L" + getSecondaryPrefs().getString("locate_citycode", ""));
                setString(dataKey, value2);
            }
        }

    }

    /**
     * Refreshes one changed setting. The key is checked against each of the four maps in turn, and
     * a key found in none of them is ignored. Values are read from the preferences passed in, with
     * the same defaults and slot format as syncAllPreferences.
     */
    public static void onPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        String dataKey = (String) sStringKeys.get(key);
        if (dataKey != null) {
            String value = sharedPreferences.getString(key, "");
            setString(dataKey, value);
        }

        dataKey = (String) sBooleanKeys.get(key);
        if (dataKey != null) {
            boolean value = sharedPreferences.getBoolean(key, false);
            if (value) {
                setBooleanTrue(dataKey);
            } else {
                setBooleanFalse(dataKey);
            }
        }

        dataKey = (String) sPlayKeys.get(key);
        if (dataKey != null) {
            String sPlay = "";
            String sTimes = "";
            String sTime = "";

            if (dataKey.equals("s1a")) {
                sPlay = "first_play";
                sTimes = "first_tts_repeat";
                sTime = "first_tts_time";
            } else if (dataKey.equals("s2a")) {
                sPlay = "second_play";
                sTimes = "second_tts_repeat";
                sTime = "second_tts_time";
            } else if (dataKey.equals("s3a")) {
                sPlay = "third_play";
                sTimes = "third_tts_repeat";
                sTime = "third_tts_time";
            }

            String spFlag = sharedPreferences.getBoolean(sPlay, false) ? "t" : "f";
            String spTimes = sharedPreferences.getString(sTimes, "_12345");
            String spTime = sharedPreferences.getString(sTime, "_1204");
            String spT = spTime.substring(1, 3) + ":" + spTime.substring(3, 5);

            String spTts = spFlag + spTimes + "_" + spT;

            setString(dataKey, spTts);
        }

        dataKey = (String) sLocationKeys.get(key);
        if (dataKey != null) {
            String value = sharedPreferences.getString(key, "");
            // Here the city code comes from LocationHelper, not from the locate_citycode
            // preference used during sync.
            String value2 = value.replace("AUTOLOCATE", "L" + LocationHelper.getLocateCode(sAppContext));
            setString(dataKey, value2);
        }
    }

    /**
     * 上传并清空
     */
    public static final void uploadAndClear() {

        HashMap prefMap = PrefsUtils.getAllAsMap(PrefsProvider.getPreferences(sAppContext));

        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
        NetworkUtils.addBasicParams(reqParams, sAppContext);

        HashMap<String, String> basicParamsMap = new HashMap<String, String>();
        for (NameValuePair pair : reqParams) {
            basicParamsMap.put(pair.getName(), pair.getValue());
        }

        // Basic parameters are put in last, so they replace any stored statistic with the same
        // name in the JSON.
        prefMap.putAll(basicParamsMap);

        String json = PrefsUtils.mapToString(prefMap);

        // The same basic parameters also travel as separate form fields beside the JSON.
        ActionUploader.postAction(sAppContext, json, reqParams);

        // Runs once postAction returns, and its result is not read; commit writes the empty store
        // before this method ends.
        PrefsProvider.getPreferences(sAppContext).edit().clear().commit();
    }

    public static final void init(final Context appContext,
            final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener) {
        // Kept statically, so only the application context is stored; it must be set before
        // syncAllPreferences, whose reads go through it.
        sAppContext = appContext.getApplicationContext();

        syncAllPreferences();

        SharedPreferences sharedPref = PrefsProvider.getSecondaryPreferences(sAppContext);
        // The listener goes on the secondary store, the one the settings are read from, after the
        // first full copy.
        sharedPref.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    public static void setBooleanTrue(final String type) {
        // A null type makes checkArgs return an IllegalArgumentException, which is thrown here
        // before any write.
        RuntimeException exception = checkArgs(type, "setTrue");
        if (exception != null) {
            throw exception;
        }

        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        // commit writes synchronously on the calling thread.
        editor.putBoolean(type, true).commit();
    }

    public static void setBooleanFalse(final String type) {
        RuntimeException exception = checkArgs(type, "setFalse");
        if (exception != null) {
            throw exception;
        }

        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(type, false).commit();
    }

    public static void increaseCounter(final String type) {
        RuntimeException exception = checkArgs(type, "increaseOne");
        if (exception != null) {
            throw exception;
        }

        SharedPreferences prefs = getPrefs();
        // A missing counter reads as 0, so the first call stores 1.
        int count = prefs.getInt(type, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(type, ++count).commit();
    }

    public synchronized static void setString(final String type, final String str) {
        RuntimeException exception = checkArgs(type, "setString");
        if (exception != null) {
            throw exception;
        }

        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(type, str).commit();
    }

    private synchronized static RuntimeException checkArgs(final String type, final String methodName) {
        if (type == null) {
            RuntimeException ex = new IllegalArgumentException("Argument(s) of Manager." + methodName + "(int,String)" + " should not be null.");

            return ex;
        }

        return null;
    }

    /**
     * Primary store holding the collected statistics that uploadAndClear sends and clears.
     */
    static SharedPreferences getPrefs() {
        return PrefsProvider.getPreferences(sAppContext);
    }

    /**
     * Secondary store holding the user settings that are mirrored.
     */
    static SharedPreferences getSecondaryPrefs() {
        return PrefsProvider.getSecondaryPreferences(sAppContext);
    }
}
