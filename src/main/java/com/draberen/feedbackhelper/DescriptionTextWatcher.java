/*
 * Keeps the submit button enabled only while the description field holds non-blank text,
 * rechecking the field after every edit.
 */
package com.draberen.feedbackhelper;

import android.text.Editable;
import android.text.TextWatcher;

class DescriptionTextWatcher implements TextWatcher
{
    DescriptionTextWatcher(ReportProblemDescriptionFragment fragment)
    {
        this.fragment = fragment;
    }

    public void afterTextChanged(Editable s) {}

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        Editable description = this.fragment.mEditText.getText();
        int length = description.length();
        // The field is reread rather than using the callback's sequence. Whitespace-only text
        // counts as empty, so typing three spaces leaves submit disabled.
        if ((description != null) && (length != 0) && (!description.toString().trim().equals("")))
            this.fragment.submitButton.setEnabled(true);
        else
            this.fragment.submitButton.setEnabled(false);
    }
    final ReportProblemDescriptionFragment fragment;
}
