/*
 * Builds and runs the calendar settings screen. onCreate finds each CalendarSettingItems row,
 * switch and link, and fills them from the SharedPreferences held in `settings`. onResume
 * refreshes the summaries that other screens can change: the visible-calendar count, the default
 * calendar, the week style, the language and the default reminder. onClick sends each tap either
 * to a sub-screen, through startActivityForResultWithAnimRightToLeft with its own request code, or
 * to a dialog, browser or helper screen. onActivityResult then writes the returned selection back
 * into `settings` and updates the matching row. The reminder fields are shared by three methods:
 * updateReminderItem fills them, onClick passes them to the picker, and onActivityResult replaces
 * them.
 */
package com.android.calendar.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.calendar.CalendarBaseActivity;
import com.android.calendar.CalendarUtils;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.account.CalendarInfo;
import com.android.calendar.update.UpdateChecker;
import com.android.calendar.smartisanwidget.MenuAdapter;
import com.android.calendar.smartisanwidget.MenuDialog;
import com.android.calendar.smartisanwidget.ResolverDialog;
import com.android.calendar.smartisanwidget.SwitchEx;
import com.android.calendar.widget.TitleBarUtils;
import com.draberen.calendar.R;
import com.draberen.feedbackhelper.FeedbackActivity;
import com.draberen.moreapps.AppsView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarSettingsActivity extends CalendarBaseActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult uses to tell which sub-screen is returning; the values
     * are all distinct, and REQUEST_CODE_SARTWEEK is 0.
     */
    public static final int REQUEST_CODE_POPUP = 2;
    public static final int REQUEST_CODE_DEFAULTREMINDER = 3;
    public static final int REQUEST_CODE_MANAGEACCOUNT = 4;
    public static final int REQUEST_CODE_DEFAULTACCOUNT = 5;
    public static final int REQUEST_CODE_SHARE_SETTING = 6;
    public static final int REQUEST_CODE_START_TIME_SETTING = 7;
    public static final int REQUEST_CODE_WEEK_SHOW_STYLE = 8;
    public static final int REQUEST_CODE_SET_LANGUAGE = 9;
    public static final int REQUEST_CODE_SARTWEEK = 0;
    /**
     * Holds the non-all-day reminder as a decimal string of minutes; updateReminderItem parses it
     * with Integer.valueOf, so the stored text must be a valid int.
     */
    public static final String KEY_PREFERENCE_REMINDER = "preferences_default_reminder";

    private CalendarSettingItems mManageCalendarSettingView;
    private CalendarSettingItems mShareSettingView;
    private CalendarSettingItems mStartCalendarSettingView;
    private CalendarSettingItems mStartTimeView;
    private CalendarSettingItems mNotifyCalendarSettingView;
    private CalendarSettingItems mAlermCalendarSettingView;
    private CalendarSettingItems mDefaultCalendarSettingView;
    private CalendarSettingItems mWeatherSettingView;
    private CalendarSettingItems mUEPlanView;
    private View mShareView;
    private View mUpdateView;
    private CalendarSettingItems mCloudView;
    private View mSwitchLanguageBar;
    private CalendarSettingItems mSwitchLanguageView;
    private CalendarSettingItems mFeedbackView;

    /**
     * -1 until onClick finds a default calendar; onActivityResult also replaces it, and it is sent
     * to SelectCalendarActivity as "select_calendar_id".
     */
    private long mDefaultCalendarId = -1;

    private RelativeLayout mWeixin, mWeibo;
    private RelativeLayout mOfficalWeb;
    private CalendarSettingItems mWeekShowStyleView;

    /**
     * Registered with no location requests in the code here, but onDestroy removes it from the
     * LocationManager.
     */
    private LocationListener mLocationListener = new LocationUpdateListener(this);
    private final View.OnClickListener mActionBarListener = new ActionBarClickListener(this);

    private AppsView mMoreAppView;
    MenuDialog mCopyDialog;
    private ResolverDialog mShareDialog;

    /**
     * Assigned in onCreate before any init or populate method runs; every read and write of a
     * preference in this class goes through it.
     */
    SharedPreferences settings;

    /**
     * Raw lists that run in parallel by index: the minutes lists hold Integer values, and the
     * label lists hold the text shown for the same position. updateReminderItem finds a position
     * in a minutes list and then shows the label at that position.
     */
    ArrayList mNotAllDayReminderMinnutesList, mAllDayReminderMinnutesList;
    ArrayList mNotAllDayReminderList, mAllDayReminderList;
    /**
     * Reminder state in minutes, refreshed by updateReminderItem, sent to the reminder picker and
     * replaced by its result; mAllDayOffsetTime is the time of day counted from midnight.
     */
    private int mNotAllDayTime;
    private int mAllDayBaseTime;
    private int mAllDayOffsetTime;

    private static final String CALENDAR_SETTINGS_ACTIVITY = "CalendarSettingsActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        // Loaded before anything else because updateReminderItem, called from onResume right after
        // onCreate, looks up indexes in these lists.
        mNotAllDayReminderMinnutesList = CalendarUtils.getIntegerList(getResources(),
                R.array.reminder_minutes_values);
        mAllDayReminderMinnutesList = CalendarUtils.getIntegerList(getResources(),
                R.array.all_day_reminder_minutes_values);
        mNotAllDayReminderList = CalendarUtils.getStringList(getResources(),
                R.array.reminder_minutes_labels);
        mAllDayReminderList = CalendarUtils.getStringList(getResources(),
                R.array.all_day_reminder_minutes_labels);

        // The title bar's action clicks go to mActionBarListener, which is built with this
        // activity.
        TitleBarUtils.createTitleBar(this, "", getString(R.string.preferences_title),
                getString(R.string.save_label), mActionBarListener);

        mManageCalendarSettingView = (CalendarSettingItems) findViewById(R.id.calendar_manage);
        mManageCalendarSettingView.setTitle(getString(R.string.calendar_account_manage));
        mManageCalendarSettingView.setOnClickListener(this);

        mNotifyCalendarSettingView = (CalendarSettingItems) findViewById(R.id.calendar_notify);
        mNotifyCalendarSettingView.setTitle(R.string.preferences_alerts_title);
        mNotifyCalendarSettingView.setOnClickListener(this);

        mStartCalendarSettingView = (CalendarSettingItems) findViewById(R.id.calendar_start);
        mStartCalendarSettingView.setTitle(R.string.calendar_start_day);
        mStartCalendarSettingView.setOnClickListener(this);
        
        mWeekShowStyleView = (CalendarSettingItems) findViewById(R.id.calendar_weeek_show_style);
        mWeekShowStyleView.setTitle(R.string.week_show_style);
        mWeekShowStyleView.setOnClickListener(this);

        mAlermCalendarSettingView = (CalendarSettingItems) findViewById(R.id.calendar_alarm);
        mAlermCalendarSettingView.setTitle(R.string.preferences_default_reminder_title);
        mAlermCalendarSettingView.setOnClickListener(this);

        mDefaultCalendarSettingView = (CalendarSettingItems) findViewById(R.id.calendar_default);
        mDefaultCalendarSettingView.setTitle(getString(R.string.calendar_default));
        mDefaultCalendarSettingView.setOnClickListener(this);

        mShareSettingView = (CalendarSettingItems) findViewById(R.id.calendar_share);
        mShareSettingView.setTitle(R.string.share_setting);
        mShareSettingView.setOnClickListener(this);

        mStartTimeView = (CalendarSettingItems) findViewById(R.id.calendar_start_time);
        mStartTimeView.setTitle(R.string.default_start_time);
        mStartTimeView.setOnClickListener(this);

        mWeatherSettingView = (CalendarSettingItems) findViewById(R.id.calendar_weather);
        // This title is replaced by initWeatherItem, which runs further down in this method.
        mWeatherSettingView.setTitle(R.string.share_setting);
        mWeatherSettingView.setOnClickListener(this);

        // Must come before the init and populate calls below, since each of them reads `settings`.
        settings = GeneralPreferences.getSettings(this);
        initShareItem();
        initStartTimeItem();
        initWeekStartItem();
        initNotifyItem();
        initWeatherItem();
        populateHolidaySwitcher();
        populateShowLunarSwitcher();
        populateShowDoneEventSwitcher();
        populateQucikSwapCalendarSwitcher();

        mUEPlanView = (CalendarSettingItems) findViewById(R.id.ue_plan_view);
        mUEPlanView.setTitle(getString(R.string.setting_user_experience));
        mUEPlanView.setOnClickListener(this);

        mShareView = findViewById(R.id.share_view);
        mShareView.setOnClickListener(this);

        mUpdateView = findViewById(R.id.update_view);
        mUpdateView.setOnClickListener(this);

        mCloudView = (CalendarSettingItems) findViewById(R.id.cloud_service);
        mCloudView.setTitle(getString(R.string.smartisan_cloud_account));
        mCloudView.setOnClickListener(this);

        mFeedbackView = (CalendarSettingItems) findViewById(R.id.feedback_view);
        mFeedbackView.setTitle(getString(R.string.feedback));
        mFeedbackView.setOnClickListener(this);

        mMoreAppView = (AppsView) findViewById(R.id.setting_more_product);
        // The more-apps view is hidden on the phone layout but still released in onDestroy.
        if (CalendarUtils.isPhoneLayout()) {
            mMoreAppView.setVisibility(View.GONE);
        }

        mWeixin = (RelativeLayout) findViewById(R.id.setting_follow_weixin);
        mWeixin.setOnClickListener(this);
        mWeibo = (RelativeLayout) findViewById(R.id.setting_follow_weibo);
        mWeibo.setOnClickListener(this);
        mOfficalWeb = (RelativeLayout) findViewById(R.id.setting_follow_website);
        mOfficalWeb.setOnClickListener(this);

        // Runs once; the version label is not refreshed on resume.
        populateVersionName();

        mSwitchLanguageBar = findViewById(R.id.setting_language_bar);
        mSwitchLanguageBar.setOnClickListener(this);

        mSwitchLanguageView = (CalendarSettingItems) findViewById(R.id.switch_language);
        mSwitchLanguageView.setOnClickListener(this);
        mSwitchLanguageView.setTitle(R.string.setting_switch_language_txt);
        // Positions in R.array.language_current are the language indexes stored under
        // "LocaleLanguage" and read by setCurrentLanguageTxt.
        mSwitchLanguageView.setPossibleValues(R.array.language_current);
    }

    private void populateVersionName() {
        // Shows "v" followed by this package's versionName; if the package lookup fails, the error
        // is only logged and the view keeps its layout text.
        TextView verNameView = (TextView) findViewById(R.id.app_version_name);
        try {
            String packageName = getPackageName();
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName , 0);
            verNameView.setText("v" + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(CALENDAR_SETTINGS_ACTIVITY, e.getMessage());
        }
    }

    private void launchOrgWeb() {
        Intent intent = new Intent();
        // An ACTION_VIEW intent with an http Uri lets the system pick a browser to open the page.
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.vendor.example"));
        startActivity(intent);// 启动浏览器
    }

    /**
     * Builds a new MenuDialog on every call with a single "copy" entry; the flag chooses both the
     * text handed to CopyTextClickListener and the dialog title.
     */
    private void openCopyDialog(boolean weixin) {
        mCopyDialog = new MenuDialog(this);
        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<View.OnClickListener> actions = new ArrayList<View.OnClickListener>();

        String copyText = weixin ? getResources().getString(R.string.follow_weixin_content)
                : getResources().getString(R.string.follow_weibo_content);

        labels.add(getResources().getString(R.string.follow_dialog_coyp_text));
        actions.add(new CopyTextClickListener(this, copyText));

        // The list is attached before the title, the cancel listener and show() are set on the
        // same dialog.
        MenuAdapter adapter = new MenuAdapter(CalendarSettingsActivity.this, labels, actions);
        mCopyDialog.showList(adapter);
        if (weixin) {
            mCopyDialog.setTitle(R.string.follow_dialog_weixin_title_text);
        } else {
            mCopyDialog.setTitle(R.string.follow_dialog_weibo_title_text);
        }
        mCopyDialog.setCancelListener(new CopyDialogDismissListener(this));
        mCopyDialog.show();
    }

    private String formatWeiboName() {
        // Returns the resource text with '@' in front (a value "name" gives "@name"), or null when
        // the resource is empty.
        String weiboName = getResources().getString(R.string.follow_weibo_content);
        if (!TextUtils.isEmpty(weiboName)) {
            return '@' + weiboName;
        }
        return null;
    }

    private void launchShareDialog() {
        // The dialog is created once and kept; later opens call refreshAdapter so the list is
        // rebuilt before it is shown again.
        if (mShareDialog == null) {
            mShareDialog = new ResolverDialog(this);
        } else {
            mShareDialog.refreshAdapter();
        }
        mShareDialog.show();
    }

    public void launchCloudService() {
        Intent intent = new Intent();
        intent.setClass(this, CloudSyncActivity.class);
        // Extra read by CloudSyncActivity, which is started directly here and not for a result.
        intent.putExtra("smartisan_origin_app_tag", "login_sync");
        // On the phone layout the activity is started directly. Otherwise
        // CalendarUtils.startActivitySafely handles the launch.
        if (CalendarUtils.isPhoneLayout()) {
            startActivity(intent);
        } else {
            CalendarUtils.startActivitySafely(this, intent);
        }
    }

    private void setCurrentLanguageTxt(int languageIndex) {
        // Index 0 shows the separate system-language text; any other index shows the entry at that
        // position in R.array.language_current, so the index must lie inside that array.
        Resources res = getResources();
        String systemTxt = res.getString(R.string.language_system_txt);
        String[] languages = res.getStringArray(R.array.language_current);
        String currentLanguageTxt = languages[languageIndex];
        boolean isSystemLanguage = (languageIndex == 0) ? true : false;
        mSwitchLanguageView.setContent(isSystemLanguage ? systemTxt : currentLanguageTxt);
    }

    public void launchUEPlan() {
        Intent intent = new Intent();
        intent.setClass(this, UserExperienceActivity.class);
        // The extra carries the pair of animations for leaving the next screen, and
        // overridePendingTransition sets the pair for entering it; launchFeedback and the weather
        // row use the same pattern.
        intent.putExtra("mitara.intent.extra.ANIM_RESOURCE_ID", new int[] {
                R.anim.slide_in_from_left, R.anim.slide_out_to_right });
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    public void launchFeedback() {
        Intent intent = new Intent();
        intent.setClass(this, FeedbackActivity.class);
        // Theme, app name, package name and back-button text are passed as plain extras for
        // FeedbackActivity to read.
        intent.putExtra("theme_style", "light");
        intent.putExtra("app_name", getString(R.string.app_name));
        intent.putExtra("package_name", getPackageName());
        intent.putExtra("back_text", getString(R.string.back_label));
        intent.putExtra("mitara.intent.extra.ANIM_RESOURCE_ID", new int[] {
                R.anim.slide_in_from_left, R.anim.slide_out_to_right });
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    private void populateHolidaySwitcher() {

        // The same pattern holds for all four switches: it restores the stored value (default true
        // here), then attaches a listener built with this activity. setChecked runs before the
        // listener is set, so restoring the value does not go through the listener.
        SwitchEx holidaysSwitch = (SwitchEx) findViewById(R.id.show_holidays);

        if (holidaysSwitch != null) {
            holidaysSwitch.setChecked(settings.getBoolean("preferences_show_holidays", true));

            holidaysSwitch.setOnCheckedChangeListener(new ShowHolidaysToggleListener(
                    this));
        }

        // The row's visibility follows the feature check alone, even when the switch itself is not
        // found.
        if (!CalendarUtils.isHolidayFeatureEnabled(this)) {
            findViewById(R.id.show_holidays_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.show_holidays_layout).setVisibility(View.VISIBLE);
        }
    }

    private void populateShowLunarSwitcher() {
        SwitchEx lunarSwitch = (SwitchEx) findViewById(R.id.show_lunar);

        if (lunarSwitch != null) {
            // Defaults to off when the key has never been written.
            lunarSwitch.setChecked(settings.getBoolean("preferences_show_lunar", false));

            lunarSwitch.setOnCheckedChangeListener(new LunarCheckListener(this));
        }

        if (!CalendarUtils.isLunarFeatureEnabled(this)) {
            findViewById(R.id.show_lunar_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.show_lunar_layout).setVisibility(View.VISIBLE);
        }
    }

    private void populateShowDoneEventSwitcher() {
        SwitchEx doneEventSwitch = (SwitchEx) findViewById(R.id.hide_done_event);

        if (doneEventSwitch != null) {
            // Restores the done-event switch from "preferences_show_done_event", which defaults to
            // false.
            doneEventSwitch.setChecked(settings.getBoolean("preferences_show_done_event", false));

            doneEventSwitch.setOnCheckedChangeListener(new DoneEventCheckListener(this));
        }
    }

    private void populateQucikSwapCalendarSwitcher() {
        SwitchEx quickSwapSwitch = (SwitchEx) findViewById(R.id.quick_swap_calendar);

        if (quickSwapSwitch != null) {
            // Restores the quick-swap switch from "quick_swap_calendar", which defaults to false.
            quickSwapSwitch.setChecked(settings.getBoolean("quick_swap_calendar", false));

            quickSwapSwitch.setOnCheckedChangeListener(new QuickSwapCheckListener(this));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the location listener and releases the more-apps view before
        // super.onDestroy().
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationManager.removeUpdates(mLocationListener);
        if (mMoreAppView != null) {
            mMoreAppView.release();
        }
        super.onDestroy();
    }

    protected void writeWeatherPreference(boolean enabled) {
        // Uses commit(), which writes synchronously, while most other writes in this class use
        // apply().
        settings.edit().putBoolean("preferences_show_weathers", enabled).commit();
    }

    @Override
    protected void onPause() {
        // Adds nothing to the base class's onPause.
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Counts the visible calendars and keeps the index of the last visible one. For example,
        // with 3 calendars of which 2 are visible the row shows "2 " plus the aync_n_account text;
        // with all 3 visible it shows all_calendar; with exactly 1 visible it shows that
        // calendar's accountLabel; with none it shows no_aynced_account.
        List<CalendarInfo> lists = CalendarInfo.getCalendarsByAccountType(this, null);
        int count = 0;
        int accountIndex = 0;
        for (int i = 0; i < lists.size(); i++) {
            CalendarInfo info = lists.get(i);
            if (info.visible) {
                count++;
                accountIndex = i;
            }
        }
        if (count == 0) {
            mManageCalendarSettingView.setContent(getString(R.string.no_aynced_account));
        } else if (count == 1) {
            CalendarInfo info = lists.get(accountIndex);
            mManageCalendarSettingView.setContent(info.accountLabel);
        } else {
            if (count == lists.size()) {
                mManageCalendarSettingView.setContent(getString(R.string.all_calendar));
            } else {
                mManageCalendarSettingView.setContent(count + " "
                        + getString(R.string.aync_n_account));
            }
        }

        // Falls back to the no_calendar_account text when no default calendar is found.
        CalendarInfo defaultCalendarInfo = CalendarInfo.getDefaultCalendar(this);
        if (defaultCalendarInfo != null) {
            mDefaultCalendarSettingView.setContent(defaultCalendarInfo.getDisplayTitle());
        } else {
            mDefaultCalendarSettingView.setContent(getString(R.string.no_calendar_account));
        }
        
        // The current time is passed in so that the week style is previewed using today's date.
        int weekShowStyle =settings.getInt("preferences_week_show_style",0);
        Calendar calendar = Calendar.getInstance();
        mWeekShowStyleView.setContent(CalendarUtils.formatWeekShowStyle(this, calendar.getTimeInMillis(), weekShowStyle));
        mWeekShowStyleView.setCurrentValue(weekShowStyle);
        
        // Language index 0 is the default; it selects the row's value and its text.
        int language = settings.getInt("LocaleLanguage", 0);
        mSwitchLanguageView.setCurrentValue(language);
        setCurrentLanguageTxt(language);

        // Runs on every resume, so a reminder chosen in EventReminderSelectActivity appears as
        // soon as that screen closes.
        updateReminderItem();

    }

    /**
     * Only action_done is handled, and it finishes the screen; every id returns true.
     */
    final boolean onActionBarItemSelected(int itemId) {
        switch (itemId) {
            case R.id.action_done:
                finish();
                break;
                
            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View view) {

        // A repeated tap that CalendarUtils.isFastDoubleClick reports is dropped, so a fast double tap
        // does not open two screens.
        if (CalendarUtils.isFastDoubleClick(view)) {
            return;
        }

        // Taps are matched by view identity against the stored fields; a view that matches none of
        // them does nothing.
        if (view == mStartCalendarSettingView) {

            Intent intent = new Intent(this, CalendarSubSettingActivity.class);
            // putExtrasInto passes the row's data to CalendarSubSettingActivity, which returns its
            // choice as "selected_position" for onActivityResult.
            mStartCalendarSettingView.putExtrasInto(intent);
            startActivityForResultWithAnimRightToLeft(intent, REQUEST_CODE_SARTWEEK);

        } else if (view == mNotifyCalendarSettingView) {

            Intent intent = new Intent(this, CalendarSubSettingActivity.class);
            mNotifyCalendarSettingView.putExtrasInto(intent);
            startActivityForResultWithAnimRightToLeft(intent, REQUEST_CODE_POPUP);

        } else if (view == mAlermCalendarSettingView) {
            Intent intent = new Intent(this, EventReminderSelectActivity.class);
            // The picker gets the current reminder minutes, so it opens on the stored values; it
            // returns them as the same three extras, which onActivityResult reads.
            intent.putExtra("title", R.string.preferences_default_reminder_title);
            intent.putExtra("selected_position", 0);
            intent.putExtra("allday_offset_time", mAllDayOffsetTime);
            intent.putExtra("not_all_day_time", mNotAllDayTime);
            intent.putExtra("all_day_base_time", mAllDayBaseTime);
            startActivityForResultWithAnimRightToLeft(intent, REQUEST_CODE_DEFAULTREMINDER);

        } else if (view == mManageCalendarSettingView) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(this, CalendarManagerActivity.class);
            // SINGLE_TOP with REORDER_TO_FRONT brings an existing CalendarManagerActivity forward
            // instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResultWithAnimRightToLeft(intent, REQUEST_CODE_MANAGEACCOUNT);
        } else if (view == mDefaultCalendarSettingView) {
            // Reads the default calendar again just before launching; if none is found, the
            // previous mDefaultCalendarId (initially -1) is sent.
            CalendarInfo defaultCalendarInfo = CalendarInfo.getDefaultCalendar(this);
            if (defaultCalendarInfo != null) {
                mDefaultCalendarId = defaultCalendarInfo.id;
            }
            Intent intent = new Intent(this, SelectCalendarActivity.class);
            intent.putExtra("select_calendar_id", mDefaultCalendarId);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResultWithAnimRightToLeft(intent, REQUEST_CODE_DEFAULTACCOUNT);
        } else if (view == mShareSettingView) {

            Intent intent = new Intent(this, CalendarSubSettingActivity.class);
            mShareSettingView.putExtrasInto(intent);
            startActivityForResultWithAnimRightToLeft(intent, REQUEST_CODE_SHARE_SETTING);

        } else if (view == mStartTimeView) {
            Intent intent = new Intent(this, CalendarSubSettingActivity.class);
            mStartTimeView.putExtrasInto(intent);
            startActivityForResultWithAnimRightToLeft(intent, REQUEST_CODE_START_TIME_SETTING);
        }  else if (view == mWeekShowStyleView) {

            Intent intent = new Intent(this, WeekShowStyleSelectActivity.class);
            mWeekShowStyleView.putExtrasInto(intent);
            startActivityForResultWithAnimRightToLeft(intent, REQUEST_CODE_WEEK_SHOW_STYLE);

        }else if (view == mWeatherSettingView) {
            // Started without a result, so nothing from the weather screen passes through
            // onActivityResult.
            Intent intent = new Intent(this, CalendarWeatherSettingActivity.class);
            intent.putExtra("mitara.intent.extra.ANIM_RESOURCE_ID", new int[] {
                    R.anim.slide_in_from_left, R.anim.slide_out_to_right });
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } else if (view == mShareView) {
            launchShareDialog();
        } else if (view == mUpdateView) {
            // The check runs through UpdateChecker with the flag set to true.
            UpdateChecker.checkForUpdate(this, true);
        } else if (view == mCloudView) {
            launchCloudService();
        } else if (view == mFeedbackView) {
            launchFeedback();
        } else if (view == mUEPlanView) {
            launchUEPlan();
        } else if (view == mWeixin) {
            openCopyDialog(true);
        } else if (view == mWeibo) {
            openCopyDialog(false);
        } else if (view == mOfficalWeb) {
            launchOrgWeb();
        } else if (view == mSwitchLanguageBar || view == mSwitchLanguageView) {
            Intent intent = new Intent(this, SwapLanguageActivity.class);
            mSwitchLanguageView.putExtrasInto(intent);
            startActivityForResultWithAnimRightToLeft(intent, REQUEST_CODE_SET_LANGUAGE);
        }
    }

    /**
     * Adds the exit-animation extra, starts the activity for a result, and then overrides the
     * enter transition; the override has to follow the start call to apply to it.
     */
    public void startActivityForResultWithAnimRightToLeft(Intent intent, int requestCode) {
        intent.putExtra("mitara.intent.extra.ANIM_RESOURCE_ID", new int[] {
                R.anim.slide_in_from_left, R.anim.slide_out_to_right });
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    private void initWeekStartItem() {

        // Index 0 means Monday and any other start day maps to index 1; onActivityResult turns 0
        // back into Calendar.MONDAY and every other index into Calendar.SUNDAY.
        int currentDay = CalendarUtils.getWeekStartDay(this);
        int startIndex = currentDay == Calendar.MONDAY ? 0 : 1;
        mStartCalendarSettingView.setPossibleValues(R.array.week_start_items);
        mStartCalendarSettingView.setCurrentIndex(startIndex);
    }

    private void initNotifyItem() {
        // Popup alerts (the default) map to index 0 and the other type to index 1, matching how
        // onActivityResult decodes the result.
        boolean isPopup = settings.getBoolean("preferences_alerts_popup", true);
        int notifyIndex = isPopup ? 0 : 1;
        mNotifyCalendarSettingView.setPossibleValues(R.array.notify_type_items);
        mNotifyCalendarSettingView.setCurrentIndex(notifyIndex);
    }

    private void updateReminderItem() {
        // The offset defaults to 540 minutes. Since it is formatted as a UTC time below, 540 *
        // 60000 ms is shown as 9:00 whatever the device's time zone.
        mAllDayOffsetTime = settings.getInt("key_all_day_reminder_offset_time", 9 * 60);
        String reminderString = settings.getString(KEY_PREFERENCE_REMINDER, "60");
        // The stored value is parsed as an int; a stored -1 is turned into -2880 before the
        // lookup, and -2880 is also the default base time.
        mNotAllDayTime = Integer.valueOf(reminderString);
        if (mNotAllDayTime == -1) {
            mNotAllDayTime = -2880;
        }
        // indexOf boxes the int and compares by value, giving the position whose label matches.
        int notAllDayIndex = mNotAllDayReminderMinnutesList.indexOf(mNotAllDayTime);
        mAllDayBaseTime = settings.getInt("key_all_day_reminder_base_time", -2880);
        int allDayIndex = mAllDayReminderMinnutesList.indexOf(mAllDayBaseTime);
        int startSelection = settings.getInt("preferences_start_time_selection", 0);

        // Selection 0 means events start as all-day, so the all-day labels are used. For example,
        // with allDayIndex 2 and offset 540 the row shows all_day_reminder_at filled with label 2
        // and "9:00". With allDayIndex 0 it shows only that label, and any other selection shows
        // the non-all-day label.
        boolean isAllDayStart = (startSelection == 0);
        if (isAllDayStart && allDayIndex > 0) {
            // The time of day the all-day reminder goes off, the offset from midnight.
            String time = DateUtils.formatDateTime(this, mAllDayOffsetTime * DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_UTC);
            mAlermCalendarSettingView.setContent(getString(R.string.all_day_reminder_at,
                    mAllDayReminderList.get(allDayIndex), time));
        } else if (isAllDayStart) {
            mAlermCalendarSettingView.setContent((String) mAllDayReminderList
                    .get(allDayIndex));
        } else {
            mAlermCalendarSettingView.setContent((String) mNotAllDayReminderList
                    .get(notAllDayIndex));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        
        // A sub-screen that returns no data changes nothing. Apart from the reminder and
        // default-account cases, the resultCode is not checked; a missing "selected_position" (-1)
        // is ignored.
        if (data == null ) {
            return;
        }

        int i = -1;
        switch (requestCode) {

        case REQUEST_CODE_SET_LANGUAGE:
            i = data.getIntExtra("selected_position", -1);
            if (i != -1) {
                // The chosen language is stored first; when it differs from mPreLanguage, this
                // screen finishes.
                settings.edit().putInt("LocaleLanguage", i).apply();
                if (mPreLanguage != i) {
                    finish();
                }
            }
            break;
        case REQUEST_CODE_SARTWEEK:

            i = data.getIntExtra("selected_position", -1);
            if (i != -1) {
                mStartCalendarSettingView.setCurrentIndex(i);
                // Stores the Calendar day constant, not the index, under
                // "preferences_week_first_day".
                settings.edit().putInt("preferences_week_first_day", i == 0 ? Calendar.MONDAY : Calendar.SUNDAY).apply();
            }
            break;
        case REQUEST_CODE_POPUP:
            i = data.getIntExtra("selected_position", -1);
            if (i != -1) {
                // Index 0 means popup alerts; the row and the stored flag are updated together.
                boolean isPopup = (i == 0) ? true : false;
                mNotifyCalendarSettingView.setCurrentIndex(i);
                settings.edit().putBoolean("preferences_alerts_popup", isPopup).apply();
            }
            break;
        case REQUEST_CODE_DEFAULTREMINDER:
            // Only RESULT_OK applies the new values. A missing extra falls back to -2880 or 540,
            // and each of the three values is written with its own apply().
            if (Activity.RESULT_OK == resultCode) {
                mNotAllDayTime = data.getIntExtra("not_all_day_time", -2880);
                mAllDayBaseTime = data.getIntExtra("all_day_base_time", -2880);
                mAllDayOffsetTime = data.getIntExtra("allday_offset_time", 540);
                // Stored as a string so that updateReminderItem's getString and Integer.valueOf
                // can read it back.
                String newValue = String.valueOf(mNotAllDayTime);
                settings.edit().putString(KEY_PREFERENCE_REMINDER, newValue).apply();
                settings.edit().putInt("key_all_day_reminder_base_time", mAllDayBaseTime).apply();
                settings.edit().putInt("key_all_day_reminder_offset_time", mAllDayOffsetTime).apply();
            }
            break;
        case REQUEST_CODE_MANAGEACCOUNT:
            // The returned text is shown directly, but onResume runs after this callback and
            // replaces the row with its own visible-calendar summary.
            String selectedValue = data.getStringExtra("account_no");
            mManageCalendarSettingView.setContent(selectedValue);
            break;
        case REQUEST_CODE_DEFAULTACCOUNT:
            if (Activity.RESULT_OK == resultCode) {
                String selectedCalendar = data.getStringExtra("default_calendar");
                // The id is kept so the next tap on this row preselects it; the calendar identity
                // string is written with commit().
                mDefaultCalendarId = data.getLongExtra("default_calendar_id", -1L);
                mDefaultCalendarSettingView.setContent(selectedCalendar);
                String calendarIdentity = data.getStringExtra("key_calendar_identity");
                settings.edit().putString("preference_default_calendar_identity", calendarIdentity).commit();
            }
            break;
        case REQUEST_CODE_SHARE_SETTING:
            i = data.getIntExtra("selected_position", -1);
            if (i != -1) {
                mShareSettingView.setCurrentIndex(i);
                // Index 0 means simple share, the same mapping initShareItem uses when reading it.
                boolean isSimpleShare = (i == 0);
                settings.edit().putBoolean("preferences_simple_share", isSimpleShare).apply();
            }
            break;
        case REQUEST_CODE_START_TIME_SETTING:
            i = data.getIntExtra("selected_position", -1);
            if (i != -1) {
                mStartTimeView.setCurrentIndex(i);
                // Also changes which label updateReminderItem shows on the next resume, since it
                // reads this same key.
                settings.edit().putInt("preferences_start_time_selection", i).apply();
            }
            break;
        case REQUEST_CODE_WEEK_SHOW_STYLE:
            i = data.getIntExtra("selected_position", -1);
            if (i != -1) {
                // Only the preference is written; onResume reads it back and refreshes the
                // week-style row.
                settings.edit().putInt("preferences_week_show_style", i).apply();
            }
            break;
        default:
            break;
        }

    }

    private void initShareItem() {
        // Simple share is the default and maps to index 0.
        boolean isSimpleShare = settings.getBoolean("preferences_simple_share", true);
        int shareIndex = isSimpleShare ? 0 : 1;
        mShareSettingView.setPossibleValues(R.array.share_setting_items);
        mShareSettingView.setCurrentIndex(shareIndex);
    }

    private void initWeatherItem() {
        // Replaces the title set in onCreate with the show-weather string.
        mWeatherSettingView.setTitle(getString(R.string.preferences_show_weather));
    }

    private void initStartTimeItem() {

        // The stored selection index is used directly as the row's index into
        // R.array.event_start_time.
        int startSelection = settings.getInt("preferences_start_time_selection", 0);
        mStartTimeView.setPossibleValues(R.array.event_start_time);
        mStartTimeView.setCurrentIndex(startSelection);
    }

    @Override
    public void onBackPressed() {
        // Adds nothing to the default back handling.
        super.onBackPressed();
    }
}
