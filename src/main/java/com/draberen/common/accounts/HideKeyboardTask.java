package com.draberen.common.accounts;

/**
 * Hides the keyboard for whichever view holds focus in the activity when this runs.
 */
class HideKeyboardTask implements Runnable {
    final RegisterFragment fragment;

    HideKeyboardTask(RegisterFragment registerfragment) {
        fragment = registerfragment;
    }

    public void run() {
        fragment.hideKeyboardForView(fragment.activity.getCurrentFocus());
    }
}
