package com.draberen.feedbackhelper;

import android.view.View;

class DescriptionClickListener implements View.OnClickListener
{
    DescriptionClickListener(ReportProblemDescriptionFragment paramReportProblemDescriptionFragment)
    {
        this.fragment = paramReportProblemDescriptionFragment;
    }

    public void onClick(View paramView)
    {
        this.fragment.mEditText.setCursorVisible(true);
    }
    final ReportProblemDescriptionFragment fragment;
}
