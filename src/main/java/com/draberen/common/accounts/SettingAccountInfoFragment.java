/*
 * Screen for binding or changing the account's phone number or email, chosen by the modify_flag
 * argument. One main input takes the new number or address, a second input takes the verification
 * code, and one action button cycles through get-code, countdown and confirm labels set by the
 * listener classes and the state callbacks here. Confirming a phone sends the number and code in
 * one PUT; confirming an email first exchanges the code for a token, then binds the address
 * through EmailSendCallback and EmailBindCallback. Progress is shown through handler message 7.
 */
package com.draberen.common.accounts;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import com.draberen.common.sync.R;
import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.http.AccountUrls;
import com.draberen.common.sync.http.SyncHttpUtils;
import com.draberen.common.sync.widget.TipsView;

public class SettingAccountInfoFragment extends AccountBaseFragment {

    private static final String TAG = "SettingAccountInfoFragment";

    /**
     * Either modify_phone or modify_email; any other value leaves the title unset, the inputs at
     * their layout defaults and tipsIcon null, and the text and focus listeners then do nothing.
     */
    String modifyFlag;

    EditText mainInput;
    EditText secondInput;

    ImageView tipsIcon;

    Button confirmButton;

    /**
     * Holds the typed verification code, set by CodeTextWatcher once it reaches six characters,
     * not an address.
     */
    String email;

    /**
     * Set by PhoneEmailTextWatcher when the address is valid; emailValid is also cleared by
     * PhoneEmailFocusListener on an invalid address.
     */
    boolean canSubmit;

    boolean emailValid;

    /**
     * Verification hint under the code field, shown while a countdown runs and hidden on confirm,
     * quick input or reset.
     */
    TextView hintView;

    private Button backButton;

    private TextView titleView;

    private TextView errorView;

    private TipsView tipsView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CloudSyncUtil.logDebug(TAG, "onCreateView()");

        rootView = inflater.inflate(
                R.layout.fragment_setting_account_info, container, false);

        View title = rootView.findViewById(R.id.title_bar);

        // savedArguments must be set before the view is created; a missing modify_flag gives null
        // and neither mode branch runs.
        modifyFlag = savedArguments.getString("modify_flag");

        titleView = (TextView) title.findViewById(R.id.title);
        errorView = (TextView) rootView.findViewById(R.id.tips_label);
        tipsView = (TipsView) rootView.findViewById(R.id.tips_view);
        
        // Both tip views start hidden and only email mode shows them, with text formatted from the
        // user's current phone number.
        errorView.setVisibility(View.GONE);
        tipsView.setVisibility(View.GONE);

        if ("modify_phone".equals(modifyFlag)) {
            // An empty stored phone means bind, otherwise change; email mode below uses the same
            // test on the stored email.
            titleView.setText(getString(TextUtils.isEmpty(userInfo.getPhone()) ? R.string.bind_phone : R.string.change_phone));

            tipsIcon = (ImageView) rootView.findViewById(R.id.input_error_icon);
        } else if ("modify_email".equals(modifyFlag)) {
            titleView.setText(getString(TextUtils.isEmpty(userInfo.getEmail()) ? R.string.bind_email : R.string.change_email));

            errorView = (TextView) rootView.findViewById(R.id.tips_label);
            tipsView = (TipsView) rootView.findViewById(R.id.tips_view);
            tipsView.setText(getString(R.string.bind_email_tips, userInfo.getPhone()));
            errorView.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.VISIBLE);

            tipsIcon = (ImageView) rootView.findViewById(R.id.input_error_icon);
        }

        backButton = (Button) title.findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new AccountInfoBackClickListener(this));

        mainInput = (EditText) rootView.findViewById(R.id.account_input);
        mainInput.addTextChangedListener(new PhoneEmailTextWatcher(this));
        mainInput.setOnFocusChangeListener(new PhoneEmailFocusListener(this));

        // Focus starts on the main input, so the keyboard raised after onResume goes to this
        // field.
        mainInput.requestFocus();

        secondInput = (EditText) rootView.findViewById(R.id.verification_code_input);
        secondInput.addTextChangedListener(new CodeTextWatcher(this));
        secondInput.setOnFocusChangeListener(new CodeFocusListener(this));

        confirmButton = (Button) rootView.findViewById(R.id.verification_button);
        confirmButton.setOnClickListener(new AccountInfoConfirmClickListener(this));

        hintView = (TextView) rootView.findViewById(R.id.verification_hint);

        if ("modify_phone".equals(modifyFlag)) {
            mainInput.setInputType(InputType.TYPE_CLASS_PHONE);
            mainInput.setHint(R.string.phone_number_hint);

            // Phone mode accepts text codes, while email mode restricts the code field to digits.
            secondInput.setInputType(InputType.TYPE_CLASS_TEXT);
            secondInput.setHint(R.string.verification_code_hint);

            confirmButton.setText(getString(R.string.get_verification_code));
        } else if ("modify_email".equals(modifyFlag)) {
            mainInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            mainInput.setHint(R.string.email_hint);

            secondInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            secondInput.setHint(R.string.verification_code_hint);

            confirmButton.setText(getString(R.string.get_verification_code));
        }

        return rootView;
    }
    @Override
    public void onResume() {
        CloudSyncUtil.logDebug(TAG, "onResume()");
        super.onResume();

        // Runs 300 ms after resume. ShowAccountInfoKeyboardTask shows the keyboard for whatever
        // view has focus then.
        mainInput.postDelayed(new ShowAccountInfoKeyboardTask(this), 300L);
    }

    @Override
    protected void onNetworkResult(boolean success) {
        // Success and failure reset alike: the timer stops, retryCount returns to 0 and
        // countdownSeconds to 59, so the next countdown text starts from 59, and state 0 restores
        // the get-code label.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        retryCount = 0;
        countdownSeconds = 59;

        mainInput.requestFocus();
        hintView.setVisibility(View.GONE);
        onAccountStateChanged(0, false);
    }

    @Override
    public String getTitleText() {
        return TAG;
    }

    @Override
    public int getSourceType() {
        return 2183;
    }

    /**
     * A passed verification moves focus to the code field; failure and protection changes send it
     * back to the main input.
     */
    @Override
    protected void onVerifyPassed() {
        secondInput.requestFocus();
    }

    @Override
    protected void onVerifyFailed() {
        mainInput.requestFocus();
    }

    @Override
    protected void onProtectionChanged() {
        mainInput.requestFocus();
    }

    /**
     * Message 7 shows a progress dialog with the binding_phone text. The new number and the code
     * sent to it go to the server, and PhoneBindCallback reloads the account once it is bound.
     */
    final void onVerifyResult(String phoneNum, String verificationCode) {
        handler.sendMessage(handler.obtainMessage(
                7,
                Integer.valueOf(R.string.binding_phone)));
        String url = AccountUrls.account() + "users/" + uid + "/cellphone/";
        JSONObject object = new JSONObject();
        JSONObject user = new JSONObject();
        JSONObject ext = new JSONObject();
        try {
            user.put("cellphone", phoneNum);
            object.put("user", user);
            ext.put("cellphone_code", verificationCode);
            object.put("ext", ext);
            SyncHttpUtils.putJsonQueued(url, object, new PhoneBindCallback(this, phoneNum), userInfo.getTicket(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResumeLogin() {
        secondInput.requestFocus();

        // Sixty-second timer ticking every second, tied to the code field; while countDownTimer is
        // non-null the code watchers show the countdown for short codes.
        countDownTimer = new CodeCountDownTimer(this,
                60000L, 1000L,
                secondInput);
        countDownTimer.start();
        // dialog keeps the countdown from being drawn a second time when CodeTextWatcher has
        // already set it.
        if (!dialog) {
            dialog = true;
            onSessionExpired();
        }

        hintView.setVisibility(View.VISIBLE);
    }

    protected void sendVerificationCode(final String email, final String verificationCode) {
        handler.sendMessage(handler.obtainMessage(
                7,
                Integer.valueOf(R.string.binding_email)));
        // verificationCode is the stored code, exchanged here for a token; EmailSendCallback
        // carries the new address into the bind request.
        getTokenByPhoneVerifyCode(verificationCode, new EmailSendCallback(this, email));
    }

    @Override
    protected void onAccountStateChanged(int state, boolean isQuickInput) {

        CloudSyncUtil.logDebug(TAG, "resumeVerificationBtn() " + state);
        // The button is re-enabled if the main text is either a valid phone or a valid email,
        // whatever the mode; it is never disabled here.
        String phone = mainInput.getText().toString().trim();
        if (CloudSyncUtil.isValidPhoneNumber(phone) || CloudSyncUtil.isValidEmail(phone)) {
            confirmButton.setEnabled(true);
            confirmButton.setAlpha(1.0f);
        }

        String text = null;
        float textSizeInPixel = 0;
        // Any state other than 0, 1 or 2 leaves text null and size 0, which are still applied
        // below.
        switch (state) {
            case 0:
                text = getString(R.string.get_verification_code);
                textSizeInPixel = getResources()
                        .getDimensionPixelSize(R.dimen.verification_button_text_size);
                break;
            case 1:
                text = getString(R.string.get_verification_code_again);
                textSizeInPixel = getResources()
                        .getDimensionPixelSize(R.dimen.verification_button_small_text_size);
                break;
            case 2:
                text = getString(R.string.confirm);
                textSizeInPixel = getResources()
                        .getDimensionPixelSize(R.dimen.verification_button_text_size);
                hintView.setVisibility(View.GONE);
                break;
        }

        // Resource pixels are turned back into dp because setTextSize below takes DIP units.
        final float textSizeInSp = CloudSyncUtil.pxToDp(context, textSizeInPixel);

        confirmButton.setText(text);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeInSp);
        confirmButton.setTextColor(Color.WHITE);

        if (isQuickInput) {
            // quick input
            hintView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSessionExpired() {
        // Disables and dims the button, then shows the countdown label; with countdownSeconds at
        // 59 the verification_countdown format receives 59.
        confirmButton.setEnabled(false);
        confirmButton.setAlpha(0.3f);

        String text = String.format(
                getString(R.string.verification_countdown), Integer.valueOf(countdownSeconds));
        confirmButton.setText(text);

        final int textSizeInSp = CloudSyncUtil.pxToDp(context, getResources()
                .getDimensionPixelSize(R.dimen.verification_button_small_text_size));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeInSp);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        CloudSyncUtil.logDebug(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        CloudSyncUtil.logDebug(TAG, "onDestroy()");
        // loading guards AccountInfoConfirmClickListener against repeat taps and is cleared here.
        loading = false;

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        CloudSyncUtil.logDebug(TAG, "onDestroyView()");
        // The keyboard is hidden and the timer cancelled before the view goes, so the timer stops
        // ticking once its views are gone.
        hideKeyboard();

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        super.onDestroyView();
    }
}
