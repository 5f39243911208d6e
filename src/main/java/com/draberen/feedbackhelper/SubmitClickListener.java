package com.draberen.feedbackhelper;

import android.view.View;

class SubmitClickListener implements View.OnClickListener
{
    SubmitClickListener(ReportProblemDescriptionFragment paramReportProblemDescriptionFragment)
    {
        this.fragment = paramReportProblemDescriptionFragment;
    }

    public void onClick(View paramView)
    {
        boolean bool = this.fragment.hasDescriptionText();
        if (bool)
        {
            if ((this.fragment.activity instanceof FeedbackActivity))
            {
                this.fragment.mEditText.setCursorVisible(false);
                this.fragment.emailEditText.setCursorVisible(false);
                ((FeedbackActivity)this.fragment.activity).sendReport();
            }
        }
    }
    final ReportProblemDescriptionFragment fragment;
}
