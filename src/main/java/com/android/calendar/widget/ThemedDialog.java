/*
 * Bottom-anchored, themed dialog whose refresh is forwarded to one view of its layout, found by id
 * and cast to ColorSelectListener.
 */
package com.android.calendar.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.draberen.calendar.R;

public class ThemedDialog extends Dialog {
    private ColorSelectListener contentView;

    public ThemedDialog(Context context, int layoutRes, int specialViewId) {
        super(context, R.style.calDialogTheme);
        setLayoutRes(layoutRes);
        // The lookup follows setContentView so the view exists.
        contentView = (ColorSelectListener) findViewById(specialViewId);
    }

    public void setLayoutRes(int layoutRes) {
        setContentView(layoutRes);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public void refresh() {
        contentView.refresh();
    }
}
