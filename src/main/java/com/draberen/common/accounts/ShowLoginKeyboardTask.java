package com.draberen.common.accounts;

/**
 * Shows the keyboard for whichever view has focus at the moment it runs.
 */
class ShowLoginKeyboardTask implements Runnable {
    final LoginFragment loginFragment;

    ShowLoginKeyboardTask(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void run() {
        loginFragment.showKeyboardForView(loginFragment.activity.getCurrentFocus());
    }
}
