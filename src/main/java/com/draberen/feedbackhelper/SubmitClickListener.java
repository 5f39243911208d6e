/*
 * Sends the report when submit is tapped, but only if the description field is non-empty and the
 * host is a FeedbackActivity.
 */
package com.draberen.feedbackhelper;

import android.view.View;

class SubmitClickListener implements View.OnClickListener
{
    SubmitClickListener(ReportProblemDescriptionFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onClick(View view)
    {
        boolean hasDescription = this.fragment.hasDescriptionText();
        if (hasDescription)
        {
            if ((this.fragment.activity instanceof FeedbackActivity))
            {
                // Cursors are hidden before sending; the field click listeners turn them back on.
                this.fragment.mEditText.setCursorVisible(false);
                this.fragment.emailEditText.setCursorVisible(false);
                ((FeedbackActivity)this.fragment.activity).sendReport();
            }
        }
    }
    final ReportProblemDescriptionFragment fragment;
}
