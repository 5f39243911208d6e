/*
 * Lets the user choose and confirm a password, then registers an account with it together with the
 * phone, email and code read from saved state or the activity's prompt helper. The package's
 * watchers and focus listeners keep passwordValid, confirmPasswordValid and the Next button in
 * step with both fields. NextClickListener calls submitPassword once both flags are set.
 * submitPassword posts the user JSON and leaves the reply to PasswordSubmitCallback.
 */
package com.draberen.common.accounts;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.common.sync.R;
import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.http.AccountUrls;
import com.draberen.common.sync.http.SyncHttpUtils;

import org.json.JSONObject;

public class PasswordInitFragment extends AccountBaseFragment {
    private TextView titleText;
    private Button backButton;
    private Button nextButton;
    EditText passwordInput;
    EditText confirmPasswordInput;
    private String phone;
    private String email;
    private String cellphoneCode;
    /**
     * Written by PasswordFocusListener and refreshNextButton(false); NextClickListener submits
     * only when this flag and confirmPasswordValid are both true.
     */
    boolean passwordValid = false;
    boolean confirmPasswordValid = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CloudSyncUtil.logDebug("PasswordInitFragment", "onCreateView()");
        rootView = inflater.inflate(R.layout.fragment_password_init, container, false);

        final View titleBar = rootView.findViewById(R.id.password_init_title_bar);
        titleText = (TextView) titleBar.findViewById(R.id.title_text);
        titleText.setText(getString(R.string.password_init_title));

        backButton = (Button) titleBar.findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new BackClickListener(this));

        nextButton = (Button) rootView.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new NextClickListener(this));

        // Each field is masked, re-checks the Next button through its watcher on every edit, and
        // checks its own length through its focus listener when it loses focus.
        passwordInput = (EditText) rootView.findViewById(R.id.password_input);
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());
        passwordInput.addTextChangedListener(new PasswordInputWatcher(this));
        passwordInput.setOnFocusChangeListener(new PasswordFocusListener(this));
        // Focus starts here; onResume later opens the keyboard for whichever view holds focus.
        passwordInput.requestFocus();

        confirmPasswordInput = (EditText) rootView.findViewById(R.id.confirm_password_input);
        confirmPasswordInput.setTypeface(Typeface.DEFAULT);
        confirmPasswordInput.setTransformationMethod(new PasswordTransformationMethod());
        confirmPasswordInput.addTextChangedListener(new ConfirmInputWatcher(this));
        confirmPasswordInput.setOnFocusChangeListener(new ConfirmFocusListener(this));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        CloudSyncUtil.logDebug("PasswordInitFragment", "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        // After recreation the saved keys written by onSaveInstanceState are used; on a first
        // start the values come from the activity's prompt helper.
        if (savedInstanceState != null) {
            phone = savedInstanceState.getString("phone");
            email = savedInstanceState.getString("email");
            cellphoneCode = savedInstanceState.getString("code");
        } else {
            phone = activity.getPromptHelper().getPhone();
            email = activity.getPromptHelper().getEmail();
            cellphoneCode = activity.getPromptHelper().getCode();
        }
    }

    @Override
    public void onResume() {
        CloudSyncUtil.logDebug("PasswordInitFragment", "onResume()");
        super.onResume();
        final int delay = 300;
        // ShowKeyboardTask runs 300 ms later on passwordInput's message queue and opens the
        // keyboard for the activity's currently focused view.
        passwordInput.postDelayed(new ShowKeyboardTask(this), delay);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        CloudSyncUtil.logDebug("PasswordInitFragment", "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        // These keys must match the ones onActivityCreated reads back.
        outState.putString("code", cellphoneCode);
        outState.putString("phone", phone);
        outState.putString("email", email);
    }

    // isConfirm tells which field's validity flag is updated
    void refreshNextButton(boolean isConfirm) {
        // Next is enabled only when both fields are non-empty, identical and pass
        // isValidPasswordLength. For example, password "abcd1234" and confirm "abcd123" differ, so
        // the button dims to 0.3 and the edited field's flag is cleared. The other field's flag
        // keeps whatever value it last had.
        String confirm = confirmPasswordInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (!(TextUtils.isEmpty(password) || TextUtils.isEmpty(confirm)) && confirm.equals(password)) {
            // Matching text that fails the length check still disables the button and clears the
            // edited field's flag.
            if (!CloudSyncUtil.isValidPasswordLength(passwordInput.getText().toString())
                    || !CloudSyncUtil.isValidPasswordLength(confirmPasswordInput.getText().toString())) {
                nextButton.setEnabled(false);
                nextButton.setAlpha(0.3f);
                if (isConfirm) {
                    confirmPasswordValid = false;
                } else {
                    passwordValid = false;
                }
                return;
            }
            nextButton.setEnabled(true);
            nextButton.setAlpha(1.0f);
            if (isConfirm) {
                confirmPasswordValid = true;
            } else {
                passwordValid = true;
            }
            return;
        }
        nextButton.setEnabled(false);
        nextButton.setAlpha(0.3f);
        if (isConfirm) {
            confirmPasswordValid = false;
        } else {
            passwordValid = false;
        }
    }

    final void submitPassword() {
        // Posts message 7 with the progress string id to handler before the request is built.
        handler.sendMessage(handler.obtainMessage(7, Integer.valueOf(R.string.password_submit_progress)));
        String url = AccountUrls.account() + "users/";
        JSONObject json = new JSONObject();
        JSONObject user = new JSONObject();
        JSONObject ext = new JSONObject();
        // The password sent is the untrimmed confirm text, while NextClickListener stores the
        // trimmed text in the prompt helper.
        final String password = confirmPasswordInput.getText().toString();
        try {
            user.put("password", password);
            user.put("cellphone", phone);
            user.put("email", email);
            json.put("user", user);
            // The body becomes
            // {"user":{password,cellphone,email},"ext":{cellphone_code,login:true,durable:true}},
            // posted to the account base URL plus "users/".
            ext.put("cellphone_code", cellphoneCode);
            ext.put("login", true);
            ext.put("durable", true);
            json.put("ext", ext);

            // The callback keeps the password so it can be stored with the user id once the server
            // accepts the request.
            SyncHttpUtils.postJsonWithLanguage(url, json, new PasswordSubmitCallback(this, password), null, null, new String[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
            showToast(getString(R.string.password_submit_failed), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onDestroy() {
        CloudSyncUtil.logDebug("PasswordInitFragment", "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        CloudSyncUtil.logDebug("PasswordInitFragment", "onDestroyView()");
        // Hides the keyboard before super tears the view down.
        hideKeyboard();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        CloudSyncUtil.logDebug("PasswordInitFragment", "onDetach()");
        super.onDetach();
    }

    @Override
    public String getTitleText() {
        return "PasswordInitFragment";
    }

    @Override
    public int getSourceType() {
        return 2179;
    }

}
