package com.draberen.common.accounts;

/**
 * Runs showKeyboardForView on whichever view currently has focus in the activity.
 */
class ShowKeyboardTask implements Runnable {
    final PasswordInitFragment fragment;
    ShowKeyboardTask(PasswordInitFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.showKeyboardForView(fragment.activity.getCurrentFocus());
    }
}
