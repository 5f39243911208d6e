package com.android.calendar.smartisanwidget;

import android.view.View;

/**
 * Click listener that dismisses the ResolverDialog it holds; the dialog attaches one instance to
 * both cancel buttons.
 */
class ResolverDismissListener implements View.OnClickListener {
    final ResolverDialog dialog;

    ResolverDismissListener(ResolverDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
