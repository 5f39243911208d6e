/*
 * Makes the description field's cursor visible again when the field is tapped, reversing the
 * hiding that submit does before sending.
 */
package com.draberen.feedbackhelper;

import android.view.View;

class DescriptionClickListener implements View.OnClickListener
{
    DescriptionClickListener(ReportProblemDescriptionFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onClick(View view)
    {
        this.fragment.mEditText.setCursorVisible(true);
    }
    final ReportProblemDescriptionFragment fragment;
}
