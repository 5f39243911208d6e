/*
 * Shows a page in a WebView with network loads, JavaScript and form-data saving turned off,
 * loading the URL from CalendarUtils.getUserExperienceInfoUrl on every resume. The title bar
 * layout depends on whether the intent carries IS_FROM_DIALOG.
 */
package com.android.calendar.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.calendar.CalendarBaseActivity;
import com.android.calendar.CalendarUtils;
import com.android.calendar.widget.TitleBarUtils;
import com.draberen.calendar.R;

public class ExperiencePlanContentActivity extends CalendarBaseActivity {
    private WebView webView;

    private final View.OnClickListener backListener = new ExperiencePlanClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_content);
        showDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadInfo();
    }

    private void showDialog(){
        Intent intent = getIntent();
        // When opened from a dialog, the bar has no left label and a confirm button on the right;
        // otherwise it has a back label on the left and nothing on the right.
        if(null != intent && intent.getBooleanExtra("IS_FROM_DIALOG",false)){
            TitleBarUtils.createTitleBar(this, "", getString(R.string.setting_user_experience_txt), getString(R.string.confirm),backListener);
        }else {
            TitleBarUtils.createTitleBar(this, getString(R.string.back), getString(R.string.setting_user_experience_txt), "",backListener);
        }
    }

    /**
     * Cancel and done both just close the screen; it returns true for any id.
     */
    final boolean onMenuAction(int itemId) {
        switch (itemId) {
            case R.id.action_cancel:
                finish();
                break;
            case R.id.action_done:
                finish();
                break;
        }
        return true;
    }

    private void loadInfo() {
        // Runs on each resume, so the view is looked up again and the page reloaded; if the URL is
        // null, nothing is loaded.
        webView = (WebView) findViewById(R.id.experience_plan_info);
        WebSettings settings = webView.getSettings();
        settings.setSaveFormData(false);
        settings.setBlockNetworkLoads(true);
        settings.setJavaScriptEnabled(false);
        String url = CalendarUtils.getUserExperienceInfoUrl(this);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView once the activity goes away.
        if (webView != null) {
            webView.freeMemory();
            webView.destroy();
        }
    }

}
