/*
 * Builds the login screen, where an account is entered either as a phone number after a country
 * code or as an email, together with a password and, once shown, a captcha. LoginAccountWatcher
 * and the focus listeners feed updateSubmitState, which enables the login button and caches the
 * accepted values. requestTicket later posts those cached values as JSON to the tickets/ path of
 * the account service. The login mode exists only as the switch label text that isPhoneMode
 * compares. The country arrives from ChooseCountryActivity through onActivityResult, and
 * onPauseLogin reveals the captcha row with the verification image.
 */
package com.draberen.common.accounts;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberen.common.accounts.choosecountry.ChooseCountryActivity;
import com.draberen.common.accounts.choosecountry.Country;
import com.draberen.common.sync.R;
import com.draberen.common.sync.account.AvatarHelper;
import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.http.AccountUrls;
import com.draberen.common.sync.http.SyncHttpUtils;

import java.io.File;

import org.json.JSONObject;

public class LoginFragment extends AccountBaseFragment
        implements View.OnClickListener {

    private TextView titleView;
    private Button backButton;
    private TextView switchModeText;
    private RelativeLayout countryLayout;
    private View inputLine;
    private TextView hintText;
    private TextView countryNameView;
    private TextView countryCodeText;
    private Button loginButton;
    private EditText accountInput;
    private View captchaBox;
    /**
     * This is package-private because LoginPasswordFocusListener reads it on blur.
     */
    EditText passwordInput;
    private View captchaRow;
    private EditText captchaInput;
    private ImageView captchaImage;
    private ImageButton refreshButton;
    /**
     * password and account hold the last values that passed updateSubmitState; requestTicket sends
     * these rather than reading the inputs again.
     */
    String password;
    String account;
    private RelativeLayout switchModeLayout;
    private TextView protocolText;
    private Country selectedCountry;
    private String captcha;
    /**
     * Only updateSubmitState sets this true; the account and password focus listeners may set it
     * false.
     */
    boolean canSubmit = false;
    /**
     * Set once onPauseLogin first makes the captcha row visible.
     */
    boolean captchaShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        CloudSyncUtil.logDebug("LoginFragment", "onCreateView()");
        rootView = inflater.inflate(R.layout.fragment_login, container,
                false);
        View titleLayout = rootView
                .findViewById(R.id.title_bar);
        titleView = (TextView) titleLayout.findViewById(R.id.title_text);
        titleView.setText(getString(R.string.login_title));
        backButton = (Button) titleLayout.findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        switchModeLayout = (RelativeLayout) rootView
                .findViewById(R.id.switch_mode_layout);
        switchModeText = (TextView) rootView
                .findViewById(R.id.switch_mode_text);
        switchModeText.getPaint().setFlags(8);
        switchModeText.getPaint().setAntiAlias(true);
        switchModeLayout.setOnClickListener(this);

        inputLine = rootView.findViewById(R.id.account_input_line);
        countryLayout = (RelativeLayout) rootView
                .findViewById(R.id.country_layout);
        countryLayout.setOnClickListener(this);

        hintText = (TextView) rootView.findViewById(R.id.hint_text);
        countryNameView = (TextView) rootView
                .findViewById(R.id.country_name);
        countryCodeText = (TextView) rootView
                .findViewById(R.id.country_code);
        // Passing null installs the default country, since none is stored yet. This has to precede
        // the focus and text listeners below, because updateCountryDisplay and getFullAccount read
        // selectedCountry.
        setCountry((Country) null);

        loginButton = (Button) rootView.findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        accountInput = (EditText) rootView.findViewById(R.id.account_input);
        accountInput.setOnFocusChangeListener(new AccountFocusListener(this));
        accountInput.addTextChangedListener(new LoginAccountWatcher(this));
        accountInput.requestFocus();

        captchaBox = rootView.findViewById(R.id.password_layout);
        passwordInput = (EditText) rootView.findViewById(R.id.password_input);
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setTransformationMethod(
                new PasswordTransformationMethod());
        passwordInput.setOnFocusChangeListener(
                new LoginPasswordFocusListener(this));
        passwordInput.addTextChangedListener(new AccountTextWatcher(this));

        captchaRow = rootView.findViewById(R.id.captcha_layout);
        captchaInput = (EditText) rootView.findViewById(R.id.captcha_input);
        captchaInput.addTextChangedListener(new PasswordTextWatcher(this));
        captchaImage = (ImageView) rootView.findViewById(R.id.captcha_image);
        refreshButton = (ImageButton) rootView.findViewById(R.id.captcha_refresh);
        protocolText = (TextView) rootView.findViewById(R.id.forgot_password);
        protocolText.setText(getString(R.string.forgot_password));
        protocolText.setOnClickListener(
                new ForgotPasswordClickListener(this));
        captchaImage.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        // switchToPhoneMode clears the account text, which fires LoginAccountWatcher and so
        // updateSubmitState. That method reads the password, captcha and login button views, so
        // this call must come after they are all found.
        switchToPhoneMode();
        updateCountryDisplay();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        CloudSyncUtil.logDebug("LoginFragment", "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        CloudSyncUtil.logDebug("LoginFragment", "onResume()");
        super.onResume();
        uiHandler.postDelayed(new ShowLoginKeyboardTask(this), 300L);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_button) {
            // updateSubmitState disables the button whenever it clears canSubmit. The toast
            // therefore shows when a focus listener has cleared the flag while the button stayed
            // enabled.
            if (canSubmit) {
                hideKeyboard();
                requestTicket();
            } else {
                showToast(getString(R.string.login_input_invalid), 0);
            }
        } else {
            if (id == R.id.back_button) {
                hideKeyboard();
                activity.back(null);
            } else {
                if (id == R.id.captcha_image || id == R.id.captcha_refresh) {
                    (new Thread(new SaveAccountRunnable(this))).start();
                } else {
                    if (id == R.id.switch_mode_layout) {
                        // In phone mode the country label is filled by updateCountryDisplay, while
                        // switchToEmailMode blanks it itself.
                        if (this.isPhoneMode()) {
                            switchToEmailMode();
                        } else {
                            switchToPhoneMode();
                            updateCountryDisplay();
                        }
                    } else {
                        if (id == R.id.country_layout) {
                            Intent intent = new Intent();
                            intent.setClass(activity, ChooseCountryActivity.class);
                            // Request code 1 is the one onActivityResult accepts for the picked
                            // country.
                            launchIntent(activity, intent, 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Enables login only when all checks pass: a non-empty password of valid length; a non-empty
     * account that is a valid email in email mode or a valid phone number in phone mode; and
     * captcha text whenever the captcha row is visible. Success caches password, account and
     * captcha for requestTicket. Failure dims the button to alpha 0.3 and keeps the old cached
     * values.
     */
    final void updateSubmitState() {
        String pwd = passwordInput.getText().toString().trim();
        String fullAccount = getFullAccount();
        String captchaText = captchaInput.getText().toString().trim();
        boolean captchaVisible = this.captchaRow.getVisibility() == View.VISIBLE;
        if (!TextUtils.isEmpty(pwd)
                && !TextUtils.isEmpty(fullAccount)
                && CloudSyncUtil.isValidPasswordLength(pwd)
                && (!this.isPhoneMode() && CloudSyncUtil.isValidEmail(fullAccount)
                || this.isPhoneMode() && CloudSyncUtil
                .isValidPhoneNumber(fullAccount))
                && (!captchaVisible || !TextUtils.isEmpty(captchaText))) {
            this.loginButton.setEnabled(true);
            this.loginButton.setAlpha(1.0F);
            this.canSubmit = true;
            this.password = pwd;
            this.account = fullAccount;
            this.captcha = captchaText;
        } else {
            this.loginButton.setEnabled(false);
            this.loginButton.setAlpha(0.3F);
            this.canSubmit = false;
        }

    }

    /**
     * Posts message 7 with the logging-in string to handler, then builds the ticket JSON from the
     * cached fields and posts it with LoginCallback handling the reply. An exception while
     * building or sending is only printed.
     */
    private void requestTicket() {
        this.handler.sendMessage(this.handler.obtainMessage(7,
                Integer.valueOf(R.string.logging_in)));
        JSONObject body = new JSONObject();

        try {
            // Validity is checked on the full prefixed account, before the +86 prefix is removed.
            if (this.isPhoneMode() && CloudSyncUtil
                    .isValidPhoneNumber(this.account)) {
                // This rewrites the cached account field in place; the next successful
                // updateSubmitState puts the prefixed value back.
                this.stripCountryCode();
                body.put("cellphone", this.account);
            } else if (!this.isPhoneMode() && CloudSyncUtil
                    .isValidEmail(this.account)) {
                body.put("email", this.account);
            }

            // The captcha key is added only when the captcha cached by updateSubmitState is
            // non-empty.
            if (!TextUtils.isEmpty(this.captcha)) {
                body.put("captcha", this.captcha);
            }

            body.put("password", this.password);
            body.put("durable", true);
            String url = AccountUrls.account() + "tickets/";
            SyncHttpUtils.postJsonWithLanguage(url, body,
                    new LoginCallback(this), null, null,
                    new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the image from the file AvatarHelper returns, or the default drawable when it returns
     * null. The final updateSubmitState makes captcha text required, because the row is now
     * visible.
     */
    @Override
    protected void onPauseLogin() {
        File file = AvatarHelper.getVerificationFile(this.context);
        if (file != null) {
            this.captchaImage.setImageDrawable(new BitmapDrawable(
                    this.getResources(), file.getAbsolutePath()));
        } else {
            this.captchaImage.setImageDrawable(
                    this.getResources().getDrawable(R.drawable.default_captcha));
        }

        // Only the first reveal changes visibility, background and padding; later calls just swap
        // the image.
        if (this.captchaRow.getVisibility() == View.GONE) {
            this.captchaShown = true;
            this.captchaRow.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
            this.captchaBox.setBackgroundResource(R.drawable.input_bg_middle);
            this.captchaBox
                    .setPadding(this.getResources()
                            .getDimensionPixelSize(R.dimen.input_padding_left), 0,
                            this.captchaBox.getPaddingRight(), 0);
            this.captchaBox.setLayoutParams(params);
        }

        this.updateSubmitState();
    }

    @Override
    protected void showNetworkErrorMsg(int errCode, String errMsg,
            int okAction, Object data) {
        super.showNetworkErrorMsg(errCode, errMsg, okAction, data);
    }

    @Override
    public void onDestroy() {
        CloudSyncUtil.logDebug("LoginFragment", "onDestroy()");

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        CloudSyncUtil.logDebug("LoginFragment", "onDestroyView()");
        // The cached verification image is deleted once the views are gone.
        CloudSyncUtil.deleteCacheFile(this.context, "verification.png");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        CloudSyncUtil.logDebug("LoginFragment", "onDetach()");
        super.onDetach();
    }

    @Override
    public String getTitleText() {
        return "LoginFragment";
    }

    @Override
    public int getSourceType() {
        // This is the same code FragmentFactory uses to build this fragment.
        return 2177;
    }

    @Override
    public int getSyncTypeUserData() {
        return R.animator.user_data;
    }

    @Override
    public int getSyncTypeNotes() {
        return R.animator.common;
    }

    @Override
    public int getSyncTypeContacts() {
        return R.animator.common;
    }

    @Override
    public int getSyncTypeSettings() {
        return R.animator.settings;
    }

    /**
     * The country is stored first because updateCountryDisplay and updateSubmitState both read
     * selectedCountry.
     */
    private void onCountryChanged(Country country) {
        this.setCountry(country);
        this.updateCountryDisplay();
        this.updateSubmitState();
    }

    private void switchToEmailMode() {
        // Clearing the text fires updateSubmitState while the label still shows the old mode; the
        // empty account makes that check fail either way.
        this.accountInput.setText("");
        this.accountInput.setInputType(1);
        this.accountInput.setHint(R.string.email);
        this.inputLine.setBackgroundResource(R.drawable.input_bg_top);
        this.countryLayout.setVisibility(View.GONE);
        String label = String.format(this.getString(R.string.switch_login_mode),
                this.getString(R.string.phone_number));
        // This label no longer matches the string isPhoneMode compares, so the fragment is now in
        // email mode.
        this.switchModeText.setText(label);
        this.countryCodeText.setText("");
    }

    private void switchToPhoneMode() {
        this.accountInput.setText("");
        this.accountInput.setInputType(3);
        this.accountInput.setHint(R.string.phone_number);
        this.inputLine.setBackgroundResource(R.drawable.input_bg_middle);
        this.countryLayout.setVisibility(View.VISIBLE);
        String label = String.format(this.getString(R.string.switch_login_mode),
                this.getString(R.string.email));
        // Writing this exact label is what makes isPhoneMode return true.
        this.switchModeText.setText(label);
    }

    // Numbers with the +86 prefix are sent without it.
    private void stripCountryCode() {
        // Only a leading +86 is cut, so "+8612345" becomes "12345"; "+1 12345", null and empty are
        // left unchanged.
        if (!TextUtils.isEmpty(this.account)) {
            if (this.account.startsWith("+86")) {
                this.account = this.account
                        .substring(3, this.account.length());
            }
        }

    }

    /**
     * With no country stored, the argument is ignored and a default with code +86 is built. After
     * that, a non-null argument replaces the stored country and null keeps it.
     */
    private void setCountry(Country country) {
        if (this.selectedCountry == null) {
            this.selectedCountry = new Country();
            this.selectedCountry.name = this.getString(R.string.default_country_name);
            this.selectedCountry.initial = "Z";
            this.selectedCountry.code = "+86";
        } else if (country != null) {
            this.selectedCountry = country;
        }

    }

    final void updateCountryDisplay() {
        this.countryNameView.setText(this.selectedCountry.name);
        // The code shows, for example as "+86 " with a trailing space, only while the field is
        // focused or holds text; otherwise it is blank.
        if (accountInput.isFocused() || !TextUtils
                .isEmpty(accountInput.getText().toString())) {
            countryCodeText.setText(this.selectedCountry.code + " ");
        } else {
            this.countryCodeText.setText("");
        }

    }

    // Phone mode is shown by the switch label offering the email login.
    final boolean isPhoneMode() {
        // Returns true exactly when the label equals the string switchToPhoneMode writes.
        return this.switchModeText.getText().equals(String.format(
                this.getString(R.string.switch_login_mode),
                this.getString(R.string.email)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The extras must hold a serializable "country"; code 1 comes from the country row click.
        if (requestCode == 1) {
            Bundle extras = data.getExtras();
            Country country = (Country) extras.getSerializable("country");
            this.clearAllFocus(false);
            this.onCountryChanged(country);
        }

    }

    // +86 is joined to the number without a space, other codes with one.
    final String getFullAccount() {
        String prefix;
        // For example, code +86 with input "12345" gives "+8612345", and code +1 gives "+1 12345";
        // email mode returns the raw input with no prefix.
        if (this.selectedCountry.code.startsWith("+86")) {
            prefix = this.selectedCountry.code;
        } else {
            prefix = this.selectedCountry.code + " ";
        }

        return this.isPhoneMode() ? prefix + this.accountInput.getText()
                .toString() : this.accountInput.getText().toString();
    }

    private void clearAllFocus(boolean clear) {
        if (clear) {
            accountInput.clearFocus();
            passwordInput.clearFocus();
            captchaInput.clearFocus();
        }

    }
}
