/*
 * Click listener that dismisses the MenuDialog it holds; MenuDialog uses it as the default action
 * of both cancel buttons.
 */
package com.android.calendar.smartisanwidget;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final MenuDialog dialog;

    DismissClickListener(MenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
