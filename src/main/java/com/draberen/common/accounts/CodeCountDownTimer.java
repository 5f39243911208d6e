/*
 * Runs a countdown whose progress lives in the fragment's shared countdownSeconds and
 * countDownTimer fields. Each tick lowers countdownSeconds and may end the session through the
 * fragment. On finish, the fragment gets a new account state and both fields are reset, so another
 * timer can start.
 */
package com.draberen.common.accounts;

import android.os.CountDownTimer;
import android.widget.EditText;

import com.draberen.common.sync.account.CloudSyncUtil;

/**
 * Each timer built raises the fragment's retryCount. The count is never lowered here.
 */
class CodeCountDownTimer extends CountDownTimer {

    final AccountBaseFragment fragment;
    private EditText codeInput;

    public CodeCountDownTimer(AccountBaseFragment fragment, long millisInFuture, long countDownInterval,
            EditText codeInput) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
        this.codeInput = codeInput;
        fragment.retryCount++;
    }

    @Override
    public void onFinish() {
        String code = this.codeInput.getText().toString().trim();
        int state;
        // The state depends only on the length of the trimmed code input: "123456" gives 2 and
        // "123" gives 1.
        if (code.length() >= 6) {
            state = 2;
        } else {
            state = 1;
        }

        this.fragment.onAccountStateChanged(state, true);
        // Clearing the reference and restoring 59 leaves the fragment ready for a fresh timer.
        this.fragment.countDownTimer = null;
        this.fragment.countdownSeconds = 59;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        CloudSyncUtil.logDebug("BaseFragment", "onTick()");
        if (this.fragment.dialog) {
            this.fragment.onSessionExpired();
        }

        // This still runs on a tick that called onSessionExpired, so the count keeps falling.
        this.fragment.countdownSeconds--;
    }
}
