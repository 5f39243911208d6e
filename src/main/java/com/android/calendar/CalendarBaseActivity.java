package com.android.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Base of the app's screens: shows each screen in the language chosen in the settings
 * (preference "LocaleLanguage", an index into R.array.language_current; 0 follows the system).
 */
public class CalendarBaseActivity extends Activity {

    /** The locale of each entry of R.array.language_current; null follows the system. */
    static final Locale[] LANGUAGES = {
            null, Locale.ENGLISH, Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE,
            Locale.JAPAN };

    /** The language this screen was created in. */
    protected int mPreLanguage;

    @Override
    protected void attachBaseContext(Context newBase) {
        mPreLanguage = GeneralPreferences.getSharedPreferences(newBase).getInt("LocaleLanguage", 0);
        Locale locale = mPreLanguage > 0 && mPreLanguage < LANGUAGES.length
                ? LANGUAGES[mPreLanguage] : null;
        if (locale != null) {
            Configuration config = new Configuration(newBase.getResources().getConfiguration());
            config.setLocale(locale);
            newBase = newBase.createConfigurationContext(config);
        }
        super.attachBaseContext(newBase);
    }

    /** A screen whose language setting has changed since it was made shows itself again in the new one. */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing()
                && GeneralPreferences.getSharedPreferences(this).getInt("LocaleLanguage", 0) != mPreLanguage) {
            recreate();
        }
    }
}
