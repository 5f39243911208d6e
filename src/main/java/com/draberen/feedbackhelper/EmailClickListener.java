/*
 * Makes the email field's cursor visible again when it is tapped, since submit hides it before
 * sending the report.
 */
package com.draberen.feedbackhelper;

import android.view.View;

class EmailClickListener implements View.OnClickListener
{
    EmailClickListener(ReportProblemDescriptionFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onClick(View view)
    {
        this.fragment.emailEditText.setCursorVisible(true);
    }
    final ReportProblemDescriptionFragment fragment;
}
