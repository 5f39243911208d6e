/*
 * Handles a tap on the title bar's cancel view. When the form holds description text or
 * screenshots, it asks the fragment to confirm with a dialog; otherwise it closes the feedback
 * activity.
 */
package com.draberen.feedbackhelper;

import android.view.View;

class CancelClickListener implements View.OnClickListener
{
    CancelClickListener(ReportProblemDescriptionFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onClick(View view)
    {
        boolean hasContent = this.fragment.checkDescription();
        if (hasContent)
        {
            this.fragment.showDialog();
            return;
        }
        ((FeedbackActivity)this.fragment.activity).finish();
    }
    final ReportProblemDescriptionFragment fragment;
}
