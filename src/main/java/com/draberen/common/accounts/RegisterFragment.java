/*
 * Collects an email and a phone number with a country code, asks for a verification code for them,
 * and then checks the code the user enters. The email and phone watchers keep the submit button
 * disabled until both validate. After that, the button's label decides what a tap does. The
 * overridden callbacks onAccountStateChanged, onSessionExpired, onResumeLogin and onNetworkResult
 * rewrite that label, the countdown and the tips view. A country picked in ChooseCountryActivity
 * comes back through onActivityResult and changes the prefix that getFullPhoneNumber builds.
 */
package com.draberen.common.accounts;

import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberen.common.accounts.choosecountry.ChooseCountryActivity;
import com.draberen.common.accounts.choosecountry.Country;
import com.draberen.common.sync.R;
import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.http.AccountUrls;
import com.draberen.common.sync.http.SyncHttpUtils;
import com.draberen.common.sync.widget.TipsView;

import org.json.JSONObject;

public class RegisterFragment extends AccountBaseFragment implements View.OnClickListener {
    private TextView countryCodeText;
    EditText emailInput;
    EditText phoneInput;
    EditText verifyCodeInput;
    Button submitButton;
    private Button backButton;
    private TextView titleText;
    private RelativeLayout countryPicker;
    /**
     * Holds a value from onCreateView on; setSelectedCountry first installs a default named by
     * default_country_name with code +86.
     */
    private Country selectedCountry;
    private TextView countryNameText;
    /**
     * Read here only by onClick, which passes it to verifyCode when the label reads next_step.
     */
    String verificationCode;
    String email;
    /**
     * Set from getFullPhoneNumber on each submit tap, then stripped of a leading +86.
     */
    String cellphone;
    private TextView hintText;
    TextView historyHint;
    TipsView tipsView;
    ImageView phoneErrorIcon;
    ImageView emailErrorIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CloudSyncUtil.logDebug("RegisterFragment", "onCreateView()");
        rootView = inflater.inflate(R.layout.fragment_register, container, false);

        final View titleBar = rootView.findViewById(R.id.register_title_bar);
        titleText = (TextView) titleBar.findViewById(R.id.title_text);
        titleText.setText(getString(R.string.register_title));

        backButton = (Button) titleBar.findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        hintText = (TextView) rootView.findViewById(R.id.hint_text);
        countryNameText = (TextView) rootView.findViewById(R.id.country_name_text);
        countryPicker = (RelativeLayout) rootView.findViewById(R.id.country_picker);
        countryPicker.setOnClickListener(this);

        countryCodeText = (TextView) rootView.findViewById(R.id.country_code_text);
        // Installs the +86 default before any watcher or getFullPhoneNumber can read
        // selectedCountry.
        setSelectedCountry(null);

        emailErrorIcon = (ImageView) rootView.findViewById(R.id.email_error_icon);
        emailInput = (EditText) rootView.findViewById(R.id.email_input);
        emailInput.addTextChangedListener(new EmailInputWatcher(this));
        emailInput.setOnFocusChangeListener(new EmailFocusListener(this));
        emailInput.requestFocus();
        historyHint = (TextView) rootView.findViewById(R.id.history_hint);

        phoneErrorIcon = (ImageView) rootView.findViewById(R.id.phone_error_icon);
        tipsView = (TipsView) rootView.findViewById(R.id.tips_view);

        phoneInput = (EditText) rootView.findViewById(R.id.phone_input);
        // Prefills the phone field with the number CloudSyncUtil stores; when there is none, the
        // history hint is hidden.
        String phone = CloudSyncUtil.getPhoneNumber(context);
        if (TextUtils.isEmpty(phone)) {
            historyHint.setVisibility(View.GONE);
        }
        // The text is set before PhoneInputWatcher is attached, so the prefill does not run the
        // watcher; setSelection puts the cursor after the last digit.
        phoneInput.setText(phone);
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.setSelection(phoneInput.getText().toString().length());
        phoneInput.addTextChangedListener(new PhoneInputWatcher(this));
        phoneInput.setOnFocusChangeListener(new UsernameFocusListener(this));

        submitButton = (Button) rootView.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);
        // Submit starts dimmed and disabled unless the prefilled full phone number and the email
        // both validate.
        if (!CloudSyncUtil.isValidPhoneNumber(getFullPhoneNumber())
                || !CloudSyncUtil.isValidEmail(emailInput.getText().toString())) {
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.3f);
        }

        verifyCodeInput = (EditText) rootView.findViewById(R.id.verify_code_input);
        verifyCodeInput.addTextChangedListener(new RegisterTextWatcher(this));
        // setSelectedCountry is a no-op here because the default already exists, so this only
        // shows the country name.
        showDefaultCountry();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        CloudSyncUtil.logDebug("RegisterFragment", "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        CloudSyncUtil.logDebug("RegisterFragment", "onResume()");
        super.onResume();
        final int delay = 300;
        uiHandler.postDelayed(new ShowRegisterKeyboardTask(this), delay);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The button's current label picks the action: next_step verifies the entered code, and
        // get_verify_code or resend_verify_code asks for a new one. The countdown label set by
        // onSessionExpired matches neither, so a tap does nothing then.
        if (id == R.id.submit_button) {
            email = emailInput.getText().toString();
            cellphone = getFullPhoneNumber();
            stripCountryCodePrefix();
            String nextBtnText = submitButton.getText().toString();
            if (getString(R.string.next_step).equals(nextBtnText)) {
                hideKeyboard();
                verifyCode(verificationCode);
            } else if (getString(R.string.get_verify_code).equals(nextBtnText)
                    || getString(R.string.resend_verify_code).equals(nextBtnText)) {
                if (!TextUtils.isEmpty(cellphone) && !TextUtils.isEmpty(email)
                        && CloudSyncUtil.isValidEmail(email) && CloudSyncUtil.isValidPhoneNumber(cellphone)) {
                    // The button is disabled once the request starts; onLoadingChanged and
                    // onAccountStateChanged are what turn it back on.
                    requestVerificationCode(new Object[]{cellphone, email});
                    submitButton.setEnabled(false);
                    submitButton.setAlpha(0.3f);
                }
            }
        } else if (id == R.id.back_button) {
            hideKeyboard();
            activity.back(null);
        } else if (id == R.id.country_picker) {
            Intent intent = new Intent();
            intent.setClass(activity, ChooseCountryActivity.class);
            launchIntent(activity, intent, 1);
        }
    }

    private void verifyCode(String code) {
        // Posts message 7 with the progress string id to handler, then sends action "renew" with
        // the phone, email and code to the account base URL plus "cellphone/".
        handler.sendMessage(handler.obtainMessage(7, Integer.valueOf(R.string.verify_code_progress)));
        String url = AccountUrls.account() + "cellphone/";
        JSONObject params = new JSONObject();
        try {
            params.put("action", "renew");
            params.put("cellphone", cellphone);
            params.put("email", email);
            params.put("cellphone_code", code);

            // VerificationCallback keeps the code it was given; a failure building the JSON is
            // only printed, with no toast and no button reset.
            SyncHttpUtils.postJsonWithLanguage(url, params, new VerificationCallback(this, code), null, null, new String[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected  void onLoadingChanged() {
        submitButton.setAlpha(1.0f);
        submitButton.setEnabled(true);
    }

    @Override
    protected void onAccountStateChanged(int nextAction, boolean isBroadcast) {
        CloudSyncUtil.logDebug("RegisterFragment", "resumeVerificationBtn() "  + nextAction);
        String email = emailInput.getText().toString();
        // Re-enables the button only when the full phone number and the email still validate;
        // otherwise its enabled state is left as it was.
        if (CloudSyncUtil.isValidPhoneNumber(getFullPhoneNumber()) && CloudSyncUtil.isValidEmail(email)) {
            submitButton.setAlpha(1.0f);
            submitButton.setEnabled(true);
        }
        String text = null;
        float size = 0;
        // nextAction 0 shows get_verify_code, 1 shows resend_verify_code at the countdown text
        // size, and 2 shows next_step and hides the tips. Any other value leaves the text null and
        // the size 0.
        switch(nextAction) {
            case 0:
                text = getString(R.string.get_verify_code);
                size = getResources().getDimensionPixelSize(R.dimen.button_text_size);
                break;
            case 1:
                text = getString(R.string.resend_verify_code);
                size = getResources().getDimensionPixelSize(R.dimen.countdown_text_size);
                break;
            case 2:
                text = getString(R.string.next_step);
                size = getResources().getDimensionPixelSize(R.dimen.button_text_size);
                tipsView.setVisibility(View.GONE);
                break;
        }
        // Dimension resources come back in pixels, so they are turned into dp to match the
        // COMPLEX_UNIT_DIP size set next.
        size = CloudSyncUtil.pxToDp(context, size);
        submitButton.setText(text);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        submitButton.setTextColor(Color.WHITE);
        if (isBroadcast) {
            tipsView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSessionExpired() {
        submitButton.setAlpha(0.3f);
        submitButton.setEnabled(false);
        // Shows resend_countdown formatted with countdownSeconds, with the button dimmed and
        // disabled until another state change.
        String text = String.format(getString(R.string.resend_countdown), countdownSeconds);
        submitButton.setText(text);
        float size = getResources().getDimensionPixelSize(R.dimen.countdown_text_size);
        size = CloudSyncUtil.pxToDp(context, size);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    @Override
    public void onDestroy() {
        CloudSyncUtil.logDebug("RegisterFragment", "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        CloudSyncUtil.logDebug("RegisterFragment", "onDestroyView()");
        super.onDestroyView();
        // Cancels a running countdown so its ticks stop once the view is gone; the field itself is
        // not cleared here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onDetach() {
        CloudSyncUtil.logDebug("RegisterFragment", "onDetach()");
        super.onDetach();
    }

    @Override
    protected void onNetworkResult(boolean isError) {
        // Resets the resend cycle: the timer is dropped, retryCount goes to 0 and countdownSeconds
        // back to 59. Then onAccountStateChanged(0, false) sets the label back to get_verify_code.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        retryCount = 0;
        countdownSeconds = 59;
        phoneInput.requestFocus();
        // An error marks the phone field as the cause and hides the history hint.
        if (isError) {
            phoneErrorIcon.setVisibility(View.VISIBLE);
            historyHint.setVisibility(View.GONE);
        }
        tipsView.setVisibility(View.GONE);
        onAccountStateChanged(0, false);
    }

    @Override
    protected void onResumeLogin() {
        verifyCodeInput.requestFocus();
        // The countdown runs 60000 ms in 1000 ms steps, 60 ticks, after focus has moved to the
        // code field.
        countDownTimer = new CodeCountDownTimer(this, 60000, 1000, verifyCodeInput);
        countDownTimer.start();
        // dialog is only ever set here in this class. Once it is set, the email and phone watchers
        // stop updating the button, and onSessionExpired runs only on this first pass.
        if (!dialog) {
            dialog = true;
            onSessionExpired();
        }
        tipsView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onVerifyPassed() {
        verifyCodeInput.requestFocus();
    }

    @Override
    protected void onProtectionChanged() {
        emailInput.requestFocus();
        emailErrorIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public String getTitleText() {
        return "RegisterFragment";
    }

    @Override
    public int getSourceType() {
        return 2180;
    }

    @Override
    public int getSyncTypeUserData() {
        return R.animator.sync_type_user_data;
    }

    @Override
    public int getSyncTypeNotes() {
        return R.animator.sync_type_default;
    }

    @Override
    public int getSyncTypeContacts() {
        return R.animator.sync_type_default;
    }

    @Override
    public int getSyncTypeSettings() {
        return R.animator.sync_type_settings;
    }

    /**
     * Applies a picked country: stores it, shows its name, and rewrites the code label only if the
     * label already shows text.
     */
    private void selectCountry(Country country) {
        setSelectedCountry(country);
        updateCountryName();
        updateCountryCode(false);
    }

    /**
     * While no country is held, the default is installed and the argument is ignored. After that,
     * only a non-null country replaces the current one.
     */
    private void setSelectedCountry(Country country) {
        if (selectedCountry == null) {
            selectedCountry = new Country();
            selectedCountry.name = getString(R.string.default_country_name);
            selectedCountry.initial = "Z";
            selectedCountry.code = "+86";
        } else if (country != null) {
            selectedCountry = country;
        }
    }

    private void updateCountryName() {
        countryNameText.setText(selectedCountry.name);
    }

    void updateCountryCode(boolean phoneEditTextEmpty) {
        // With false, an empty label stays empty; clearCountryHintIfEmpty empties it when the
        // phone field is empty and unfocused.
        if (phoneEditTextEmpty || !TextUtils.isEmpty(countryCodeText.getText())) {
            countryCodeText.setText(selectedCountry.code + " ");
        }
    }

    /**
     * +86 is joined without a space and other codes with one. For example, +86 with 12345 gives
     * "+8612345", but +44 gives "+44 12345". stripCountryCodePrefix depends on the +86 form having
     * no space.
     */
    final String getFullPhoneNumber() {
        String prefix = selectedCountry.code.startsWith("+86") ? selectedCountry.code
                : selectedCountry.code + " ";
        return prefix + phoneInput.getText().toString();
    }

    // +86 numbers are sent without their country code
    private void stripCountryCodePrefix() {
        // Only the +86 form is shortened, to "12345" in that example; other numbers keep their
        // code and the space.
        if (!TextUtils.isEmpty(cellphone) && cellphone.startsWith("+86")) {
            cellphone = cellphone.substring(3, cellphone.length());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the country picker launched from onClick. The Serializable extra
        // "country" is applied, and then the button and the error icons are checked again.
        if (requestCode == 1) {
            Country country = (Country) data.getExtras().getSerializable("country");
            clearAllFocus(false);
            selectCountry(country);
            validateInputs();
        }
    }

    private void showDefaultCountry() {
        setSelectedCountry(null);
        countryNameText.setText(selectedCountry.name);
    }

    /**
     * Order: the submit check runs first, then the error icons, then the code label is cleared if
     * the phone field is empty and unfocused.
     */
    private void validateInputs() {
        updateNextButtonState();
        updatePhoneErrorState();
        clearCountryHintIfEmpty();
    }

    /**
     * Applies the same rule as the field watchers, but also disables the button whenever either
     * check fails.
     */
    private void updateNextButtonState() {
        String email = emailInput.getText().toString();
        String fullPhone = getFullPhoneNumber();
        if (!TextUtils.isEmpty(fullPhone) && CloudSyncUtil.isValidPhoneNumber(fullPhone)
                && !TextUtils.isEmpty(email) && CloudSyncUtil.isValidEmail(email)) {
            submitButton.setAlpha(1.0f);
            submitButton.setEnabled(true);
        } else {
            submitButton.setAlpha(0.3f);
            submitButton.setEnabled(false);
        }
    }

    /**
     * Hides both icons, then shows the phone icon again only for non-empty digits whose full
     * number fails validation; an empty phone field shows no error.
     */
    private void updatePhoneErrorState() {
        phoneErrorIcon.setVisibility(View.GONE);
        emailErrorIcon.setVisibility(View.GONE);
        String phone = phoneInput.getText().toString();
        String email = emailInput.getText().toString().trim();
        String fullPhone = getFullPhoneNumber();
        if (!TextUtils.isEmpty(phone) && !CloudSyncUtil.isValidPhoneNumber(fullPhone)) {
            phoneErrorIcon.setVisibility(View.VISIBLE);
        }
    }

    private void clearCountryHintIfEmpty() {
        if (TextUtils.isEmpty(phoneInput.getText().toString()) && (!phoneInput.isFocused())) {
            countryCodeText.setText("");
        }
    }

    private void clearAllFocus(boolean clear) {
        if (clear) {
            phoneInput.clearFocus();
            verifyCodeInput.clearFocus();
            emailInput.clearFocus();
        }
    }
}
