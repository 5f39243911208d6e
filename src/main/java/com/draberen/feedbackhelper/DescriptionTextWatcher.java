package com.draberen.feedbackhelper;

import android.text.Editable;
import android.text.TextWatcher;

class DescriptionTextWatcher implements TextWatcher
{
    DescriptionTextWatcher(ReportProblemDescriptionFragment paramReportProblemDescriptionFragment)
    {
        this.fragment = paramReportProblemDescriptionFragment;
    }

    public void afterTextChanged(Editable paramEditable) {}

    public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {}

    public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
    {
        Editable localEditable = this.fragment.mEditText.getText();
        int i = localEditable.length();
        if ((localEditable != null) && (i != 0) && (!localEditable.toString().trim().equals("")))
            this.fragment.submitButton.setEnabled(true);
        else
            this.fragment.submitButton.setEnabled(false);
    }
    final ReportProblemDescriptionFragment fragment;
}
