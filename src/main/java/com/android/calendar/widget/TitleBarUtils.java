/*
 * Fills a title bar's cancel, title and done TextViews, found by id in an activity or a view, and
 * wraps them in TitleBarViews, which attaches the click listener to those left visible. An empty
 * label hides its view but keeps its space. In the activity overloads, a title measuring at least
 * the maximum centered length is laid out to the right of the cancel view.
 */
package com.android.calendar.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberen.calendar.R;

public class TitleBarUtils {
    public static TitleBarViews createTitleBar(Activity act, String title, View.OnClickListener cancel) {
        // The cancel label is the back string, and done is passed empty, so done becomes invisible
        // and is then removed from layout below.
        TitleBarViews views = createTitleBar(act, act.getString(R.string.back_label), title, "", cancel);
        TextView titleView = views.getTitleView();
        // 1 is RelativeLayout.RIGHT_OF: a title too wide to center is placed after the cancel
        // view.
        if (titleView.getPaint().measureText(title) >= act.getResources().getDimension(R.dimen.max_custom_titlebar_title_center_lentgh)) {
            ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).addRule(1, views.getCancelView().getId());
        }
        views.getDoneView().setVisibility(View.GONE);
        return views;
    }

    public static TitleBarViews createTitleBar(Activity act, String cancel, String title, String done, View.OnClickListener listener) {
        return createTitleBar(act, cancel, title, done, listener, true);
    }

    public static TitleBarViews createTitleBar(Activity act, String cancel, String title, String done, View.OnClickListener listener, boolean showDivider) {
        TextView cancelView = (TextView) act.findViewById(R.id.action_cancel);
        setTextOrHide(cancelView, cancel, done);
        // Without the divider, the cancel view takes the done button's background selector.
        if (!showDivider) {
            cancelView.setBackground(act.getResources().getDrawable(R.drawable.action_done_button_selector));
        }
        TextView doneView = (TextView) act.findViewById(R.id.action_done);
        setTextOrHide(doneView, done, cancel);
        TextView titleView = (TextView) act.findViewById(R.id.title_text);
        setTextOrHide(titleView, title, title);
        // Checked only when done is empty; with a done label, a long title keeps its centered
        // placement.
        if (TextUtils.isEmpty(done) && titleView.getPaint().measureText(title) >= act.getResources().getDimension(R.dimen.max_custom_titlebar_title_center_lentgh)) {
            ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).addRule(1, R.id.action_cancel);
        }
        return new TitleBarViews(cancelView, titleView, doneView, listener);
    }

    /**
     * Same as the activity version, but with no long-title rule and no divider option.
     */
    public static TitleBarViews createTitleBar(View v, String cancel, String title, String done, View.OnClickListener listener) {
        TextView cancelView = (TextView) v.findViewById(R.id.action_cancel);
        setTextOrHide(cancelView, cancel, done);
        TextView doneView = (TextView) v.findViewById(R.id.action_done);
        setTextOrHide(doneView, done, cancel);
        TextView titleView = (TextView) v.findViewById(R.id.title_text);
        setTextOrHide(titleView, title, title);
        return new TitleBarViews(cancelView, titleView, doneView, listener);
    }

    private static void setTextOrHide(TextView v, String text, String replacementText) {
        // An empty text leaves the view invisible but showing replacementText, so it still takes
        // that text's width; cancel borrows done's text and done borrows cancel's.
        if (TextUtils.isEmpty(text)) {
            v.setText(replacementText);
            v.setVisibility(View.INVISIBLE);
            return;
        }
        v.setText(text);
    }
}
