package com.draberen.common.accounts;

/**
 * Shows the keyboard for whichever view holds focus in the activity when this runs.
 */
class ShowRegisterKeyboardTask implements Runnable {
    final RegisterFragment fragment;

    ShowRegisterKeyboardTask(RegisterFragment registerfragment) {
        fragment = registerfragment;
    }

    public void run() {
        fragment.showKeyboardForView(fragment.activity.getCurrentFocus());
    }
}
