/*
 * Sets up a WebView for scripted, zoomable, wide-viewport pages with DOM storage, and reports once
 * through an optional callback that content is ready. The timer starts at construction, and after
 * every draw onDraw checks whether the content has grown taller than the screen or 1.5 seconds
 * have passed; detaching from the window frees and destroys the view.
 */
package com.android.calendar.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.webkit.WebView;

public class ArticleWebView extends WebView {
    private long loadStartTime;
    private int screenHeight;
    private SimpleActionCallback loadListener;
    private boolean loadNotified = false;

    public ArticleWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebSettings();
    }

    public ArticleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebSettings();
    }

    public ArticleWebView(Context context) {
        super(context);
        initWebSettings();
    }

    private void initWebSettings() {
        loadStartTime = System.currentTimeMillis();
        // In the layout editor the settings are skipped, but the start time is already set.
        if (isInEditMode())
            return;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setDomStorageEnabled(true);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        screenHeight = windowManager.getDefaultDisplay().getHeight();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        freeMemory();
        destroy();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, on a 1920-pixel-high screen the callback fires on the first draw with
        // content height 2000, or on any draw after 1500 ms; loadNotified stops it from firing
        // again.
        if (!loadNotified
                && (getContentHeight() > screenHeight || System.currentTimeMillis() - loadStartTime > 1500)
                && loadListener != null) {
            loadListener.execute();
            loadNotified = true;
        }
    }
}
