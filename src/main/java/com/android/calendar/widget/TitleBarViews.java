/*
 * Holds a title bar's cancel, title and done views, and at construction attaches one click
 * listener to those that are visible.
 */
package com.android.calendar.widget;

import android.view.View;
import android.widget.TextView;

public class TitleBarViews {
    private TextView cancelView;
    private TextView titleView;
    private TextView doneView;

    public TitleBarViews(TextView cancel, TextView title, TextView done, View.OnClickListener listener) {
        this.cancelView = cancel;
        this.titleView = title;
        this.doneView = done;
        bindClickListener(listener, cancel, title, done);
    }

    /**
     * A null listener binds nothing; null or non-visible views are skipped, and visibility is
     * checked only once, here.
     */
    private void bindClickListener(View.OnClickListener listener, TextView... views) {
        if (listener != null) {
            for (TextView v : views) {
                if (v != null && v.getVisibility() == View.VISIBLE) {
                    v.setOnClickListener(listener);
                }
            }
        }
    }

    public TextView getCancelView() {
        return this.cancelView;
    }

    public TextView getTitleView() {
        return this.titleView;
    }

    public TextView getDoneView() {
        return this.doneView;
    }
}
