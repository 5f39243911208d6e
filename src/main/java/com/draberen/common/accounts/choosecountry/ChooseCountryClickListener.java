/*
 * Dispatches clicks from ChooseCountryActivity's title back view, search field, clear button, mask
 * and cancel view by view id. Mask and cancel both hide the keyboard and then post a collapse task
 * 100 ms later, so exitSearchMode runs after the keyboard request.
 */
package com.draberen.common.accounts.choosecountry;

import android.view.View;

import com.draberen.common.sync.R;

/**
 * Click listener for UI operation of {@code ChooseCountryActivity}.
 */
class ChooseCountryClickListener implements View.OnClickListener {

    final ChooseCountryActivity activity;

    ChooseCountryClickListener(ChooseCountryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_back) {
            activity.finishWithCountry(null);
        } else if (id == R.id.clear_search) {
            // Clearing the text keeps search mode on and hides the letter bar.
            activity.searchEdit.setText("");
            activity.letterListView.setVisibility(View.GONE);
        } else if (id == R.id.search_edit) {
            activity.enterSearchMode();
        } else if (id == R.id.search_mask) {
            activity.hideKeyboard(activity.searchEdit);
            // Calls hideKeyboard, then leaves search mode 100 ms later on the handler.
            activity.handler.postDelayed(new CollapseSearchOnClearTask(this), 100);
        } else if (id == R.id.search_cancel) {
            activity.hideKeyboard(activity.searchEdit);
            activity.handler.postDelayed(new CollapseSearchOnCancelTask(this), 100);
        }
    }
}
