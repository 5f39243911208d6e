package com.draberen.common.accounts;

/**
 * Hides the keyboard for whichever view has focus at the moment it runs.
 */
class KeyboardHider implements Runnable {
    final LoginFragment loginFragment;

    KeyboardHider(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void run() {
        loginFragment.hideKeyboardForView(loginFragment.activity.getCurrentFocus());
    }
}
