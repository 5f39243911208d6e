/*
 * Settings screen for the user experience option, made of a switch tied to the stored setting and
 * a web view that shows the plan description. The switch is re-read from CalendarUtils on every
 * resume, so a value changed elsewhere shows when the screen returns. Toggles go to a separate
 * listener built with this activity. setUserExperienceEnabled writes a new value through
 * CalendarUtils.
 */
package com.android.calendar.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.calendar.CalendarBaseActivity;
import com.android.calendar.CalendarUtils;
import com.android.calendar.smartisanwidget.SwitchEx;
import com.android.calendar.widget.TitleBarUtils;
import com.draberen.calendar.R;

public class UserExperienceActivity extends CalendarBaseActivity {
    private SwitchEx experienceSwitch = null;
    private WebView webView;
    private final View.OnClickListener backClickListener = new UserExperienceClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_experience);
        initTitleBar();
        experienceSwitch = (SwitchEx) findViewById(R.id.user_experience_switch);
        experienceSwitch.setOnCheckedChangeListener(new UserExperienceToggleListener(this));
        loadPlanInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSwitch();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initTitleBar() {
        String title4Button = getString(R.string.back_label);
        String title4Text = getString(R.string.setting_user_experience_txt);
        TitleBarUtils.createTitleBar(UserExperienceActivity.this, title4Button, title4Text, "",
                backClickListener);
    }

    /**
     * Finishes on the cancel action and returns true for every id, so all menu items count as
     * handled.
     */
    boolean handleMenuItem(int id) {
        switch (id) {
            case R.id.action_cancel:
                finish();
                break;
            default:
                break;
        }

        return true;
    }

    void setUserExperienceEnabled(boolean value) {
        CalendarUtils.setUserExperienceEnabled(this, value);
    }

    private void loadPlanInfo() {
        // The layout view must be an ArticleWebView, or the cast throws.
        webView = (ArticleWebView) findViewById(R.id.experience_plan_info);
        WebSettings mySettings = webView.getSettings();
        mySettings.setSaveFormData(false);
        // With network loads blocked, JavaScript off and form data not saved, the page can show
        // only content that loads without the network.
        mySettings.setBlockNetworkLoads(true);
        mySettings.setJavaScriptEnabled(false);
        String articleURL = CalendarUtils.getUserExperienceInfoUrl(this);
        // A null URL leaves the web view empty rather than loading anything.
        if (articleURL != null) {
            webView.loadUrl(articleURL);
        }
    }

    private void refreshSwitch() {
        boolean experienceOn = CalendarUtils.isUserExperienceEnabled(this);
        // The null check makes this do nothing if it runs before onCreate has found the switch.
        if (experienceSwitch != null) {
            experienceSwitch.setChecked(experienceOn);
        }
    }
}
