package com.draberen.feedbackhelper;

import android.view.View;

class EmailClickListener implements View.OnClickListener
{
    EmailClickListener(ReportProblemDescriptionFragment paramReportProblemDescriptionFragment)
    {
        this.fragment = paramReportProblemDescriptionFragment;
    }

    public void onClick(View paramView)
    {
        this.fragment.emailEditText.setCursorVisible(true);
    }
    final ReportProblemDescriptionFragment fragment;
}
