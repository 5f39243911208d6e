package com.draberen.feedbackhelper;

import android.view.View;

class CancelClickListener implements View.OnClickListener
{
    CancelClickListener(ReportProblemDescriptionFragment paramReportProblemDescriptionFragment)
    {
        this.fragment = paramReportProblemDescriptionFragment;
    }

    public void onClick(View paramView)
    {
        boolean bool = this.fragment.checkDescription();
        if (bool)
        {
            this.fragment.showDialog();
            return;
        }
        ((FeedbackActivity)this.fragment.activity).finish();
    }
    final ReportProblemDescriptionFragment fragment;
}
