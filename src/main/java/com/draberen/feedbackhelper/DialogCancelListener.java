package com.draberen.feedbackhelper;

import android.content.DialogInterface;

/**
 * Leaves the feedback screen without sending, from the discard question.
 */
class DialogCancelListener implements DialogInterface.OnClickListener {
    final ReportProblemDescriptionFragment fragment;

    DialogCancelListener(ReportProblemDescriptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.exitFeedback();
    }
}
