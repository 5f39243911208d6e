/*
 * Asks the signed-in account holder to re-enter their password in a dialog that cannot be
 * cancelled, sometimes with an image captcha as well. The password is posted to the account
 * service's tickets endpoint. handleResponse processes each reply: handleErrorCode sorts out
 * HTTP-level failures first, then the JSON error number is parsed, and a new captcha is fetched
 * when the server asks for one. UI updates go through uiHandler messages, most of them delayed by
 * 800 ms, the same delay used by the runnable that hides the progress dialog.
 */
package com.draberen.common.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.common.accounts.SmartisanAccount;
import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.sync.account.AccountConfig;
import com.draberen.common.sync.account.AccountUtil;
import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.account.ErrorMessageHelper;
import com.draberen.common.sync.http.AccountUrls;
import com.draberen.common.sync.http.SyncHttpUtils;
import com.draberen.common.sync.widget.PasswordEditText;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONObject;

public class ResetPasswordDialogActivity extends Activity
{
  Dialog errorDialog;
  private ProgressDialog progressDialog;
  Dialog passwordDialog;
  SmartisanAccountManager mAccountManager;
  Context context;
  private ErrorMessageHelper sessionManager;
  EditText passwordInput;
  private Button confirmButton;
  private View captchaContainer;
  private EditText captchaInput;
  private ImageView captchaImage;
  private ImageButton refreshCaptchaButton;
  /**
   * Trimmed captcha text, copied by updateConfirmButton only when it enables the button.
   * resetPassword sends it when it is not empty.
   */
  private String captcha;
  /**
   * Set when the captcha row is first revealed and reset whenever a new dialog is built. For errno
   * 1501 it chooses between the captcha-error and captcha-required messages.
   */
  private boolean captchaShown = false;
  /**
   * Starts true, so showPasswordDialog builds a dialog only while passwordDialog is null. A
   * rebuild needs this flag false and the old dialog hidden.
   */
  boolean dialogReady = true;
  Handler uiHandler = new ResetPasswordHandler(this);

  // Accessors used by the package's handler, listener and callback classes
  static void access$2500(ResetPasswordDialogActivity activity, int code, String response, int type)
  {
    activity.handleResponse(code, response, type);
  }

  static void access$3000(ResetPasswordDialogActivity activity, SmartisanAccount account)
  {
    activity.sendAccountBroadcast(account);
  }

  static void access$3600(ResetPasswordDialogActivity activity, String msg)
  {
    activity.showProgress(msg);
  }

  static void access$6200(ResetPasswordDialogActivity activity, boolean value)
  {
    activity.setDialogShowing(value);
  }

  /**
   * Sends a GET to the account base URL plus "w/", passing the account's ticket, and
   * FetchAccountInfoCallback receives the reply. If building or sending the request throws, the
   * handler gets message 29 with the request-failed text, then message 8, and hideKeyboard runs.
   */
  final void fetchUserAccountInfo()
  {
    CloudSyncUtil.logDebug("ResetPasswordDialogActivity", "fetchUserAccountInfo()");
    SmartisanAccount account = this.mAccountManager.getSmartisanAccount(new boolean[0]);
    CloudSyncUtil.logDebug("ResetPasswordDialogActivity", "uid=" + account.getUserId());
    try
    {
      String url = AccountUrls.account() + "w/";
      FetchAccountInfoCallback callback = new FetchAccountInfoCallback(this);
      String ticket = account.getTicket();
      SyncHttpUtils.get(url, callback, ticket, null, true);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Message message = this.uiHandler.obtainMessage(29);
      message.obj = getString(R.string.requestFailed);
      message.sendToTarget();
      this.uiHandler.sendMessage(this.uiHandler.obtainMessage(8));
      hideKeyboard();
    }
  }

  /**
   * Enables confirm only when three conditions hold: the password is not empty, it passes
   * CloudSyncUtil.isValidPasswordLength, and the trimmed captcha is not empty whenever the captcha
   * row is visible. The captcha field is copied only when the button is enabled, so a disabled
   * state keeps the last accepted captcha.
   */
  final void updateConfirmButton()
  {
    String password = this.passwordInput.getText().toString();
    String captchaText = this.captchaInput.getText().toString().trim();
    boolean captchaVisible = this.captchaContainer.getVisibility() == View.VISIBLE;
    if ((TextUtils.isEmpty(password)) || (!CloudSyncUtil.isValidPasswordLength(password)) || ((captchaVisible != false) && (TextUtils.isEmpty(captchaText))))
    {
      this.confirmButton.setEnabled(false);
      return;
    }
    this.confirmButton.setEnabled(true);
    this.captcha = captchaText;
  }

  /**
   * Always schedules the progress dialog to hide after 800 ms. Processing stops if handleErrorCode
   * handles the reply. Otherwise an error number of 0 sends nothing more. Errno 1501 sets a
   * captcha message and then takes the 1303/1502 path, which downloads a new captcha image for the
   * stored user pin and sends message 20. Any nonzero code then sends message 21 after 800 ms if
   * obj holds text.
   */
  void handleResponse(int code, String response, int type)
  {
    this.uiHandler.postDelayed(new HideProgressRunnable(this), 800L);
    Message message = this.uiHandler.obtainMessage(21);
    if (!handleErrorCode(this.uiHandler, message, code, response, type))
    {
      int errorCode = parseResponse(response, message, this.uiHandler);
      if (errorCode != 0)
      {
        switch (errorCode)
        {
        case 1501:
          message.obj = getString(this.captchaShown ? R.string.captchaError : R.string.captchaRequired);
          // falls through: a new captcha is fetched as well
        case 1303:
        case 1502:
          AccountUtil.downloadVerificationIcon(this, this.mAccountManager.getSmartisanAccount(new boolean[0]).getUserPin());
          this.uiHandler.sendEmptyMessage(20);
          break;
        default:
          break;
        }
        if (message.obj != null)
          this.uiHandler.sendMessageDelayed(message, 800L);
      }
    }
  }

  /**
   * Reads errno from the JSON body, or code when errno is missing or null, and stores data.captcha
   * as the account's user pin. Any parse failure is swallowed and keeps the number read before it,
   * so {"errno":1502} with no data object still returns 1502. obj always receives the helper's
   * message for the final number, including 0.
   */
  private int parseResponse(String response, Message message, Handler handler)
  {
    int errorCode = 0;
    try
    {
      JSONObject json = new JSONObject(response);
      if (!json.isNull("errno"))
        errorCode = json.getInt("errno");
      else if (!json.isNull("code"))
        errorCode = json.getInt("code");
      this.mAccountManager.getSmartisanAccount(new boolean[0]).setUserPin(json.getJSONObject("data").getString("captcha"));
    }
    catch (Exception e)
    {
    }
    message.obj = getSessionManager().getErrorMessage(errorCode);
    return errorCode;
  }

  /**
   * Broadcasts the account's id, type, phone, email and decoded ticket with the remove flag set to
   * false. Only receivers holding the READ_RLS_ACCOUNT permission can receive it. A null account
   * sends nothing.
   */
  void sendAccountBroadcast(SmartisanAccount paramSmartisanAccount)
  {
    CloudSyncUtil.logDebug("ResetPasswordDialogActivity", "sendAddAccountBrocast");
    if (paramSmartisanAccount == null)
    {
      CloudSyncUtil.logDebug("ResetPasswordDialogActivity", "sendAddAccountBrocast account = null");
      return;
    }
    Intent localIntent = new Intent("com.draberen.cloud.rls.account");
    localIntent.putExtra("smartisan_cloud_sync_rls_account_remove", false);
    localIntent.putExtra("smartisan_cloud_sync_rls_account_id_rls", paramSmartisanAccount.getUserId());
    localIntent.putExtra("smartisan_cloud_sync_rls_account_type_rls", AccountConfig.accountName);
    localIntent.putExtra("smartisan_cloud_sync_rls_account_phone_rls", paramSmartisanAccount.getPhone());
    localIntent.putExtra("smartisan_cloud_sync_rls_account_email_rls", paramSmartisanAccount.getEmail());
    localIntent.putExtra("smartisan_cloud_sync_rls_account_ticket_rls", paramSmartisanAccount.getTicketDecoded());
    sendBroadcast(localIntent, "com.draberen.permission.READ_RLS_ACCOUNT");
  }

  /**
   * Shows the downloaded verification image when AccountUtil returns a file, and the default
   * captcha drawable otherwise. Revealing the hidden captcha row for the first time sets
   * captchaShown. The confirm button is checked again because a visible row now requires captcha
   * text.
   */
  protected void loadCaptcha()
  {
    File captchaFile = AccountUtil.getVerificationFile(this);
    if (captchaFile != null)
    {
      this.captchaImage.setImageDrawable(new BitmapDrawable(getResources(), captchaFile.getAbsolutePath()));
    }
    else
    {
      this.captchaImage.setImageDrawable(getResources().getDrawable(R.drawable.captcha_default));
    }
    if (this.captchaContainer.getVisibility() == View.GONE)
    {
      this.captchaShown = true;
      this.captchaContainer.setVisibility(View.VISIBLE);
    }
    updateConfirmButton();
  }

  public ErrorMessageHelper getSessionManager()
  {
    return this.sessionManager;
  }

  /**
   * The account manager and the error message helper are built on the SyncManager's context rather
   * than this activity. The dialog is shown right away.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.context = SyncManager.getInstance().getContext();
    this.mAccountManager = SmartisanAccountManager.getInstance(this.context);
    this.sessionManager = new ErrorMessageHelper(this.context);
    showPasswordDialog();
  }

  /**
   * Uses reflection to write the value into the mShowing field declared by the dialog class's
   * superclass, then sets the field's accessibility back to false. A missing field or a failed
   * write only prints a stack trace.
   */
  void setDialogShowing(boolean value)
  {
    Field field = null;
    try
    {
      field = this.passwordDialog.getClass().getSuperclass().getDeclaredField("mShowing");
    }
    catch (NoSuchFieldException e)
    {
      e.printStackTrace();
    }
    if (field != null)
    {
      field.setAccessible(true);
      try
      {
        field.set(this.passwordDialog, value);
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (IllegalAccessException e)
      {
        e.printStackTrace();
      }
      field.setAccessible(false);
    }
  }

  /**
   * 显示密码验证对话框
   */
  private void showPasswordDialog()
  {
    // Builds a dialog when none exists yet, or when the previous one is hidden and dialogReady is
    // false.
    if ((this.passwordDialog == null) || ((!this.passwordDialog.isShowing()) && (!this.dialogReady)))
    {
      LayoutInflater inflater = LayoutInflater.from(this);
      View dialogView = inflater.inflate(R.layout.reset_password_dialog, null);
      this.captchaContainer = dialogView.findViewById(R.id.captchaLayout);
      this.captchaInput = ((EditText)dialogView.findViewById(R.id.captchaEdit));
      this.captchaInput.addTextChangedListener(new PasswordTextWatcher(this));
      this.captchaImage = ((ImageView)dialogView.findViewById(R.id.captchaImage));
      this.refreshCaptchaButton = ((ImageButton)dialogView.findViewById(R.id.captchaRefresh));
      this.captchaImage.setOnClickListener(new VerifyClickListener(this));
      this.refreshCaptchaButton.setOnClickListener(new ResendClickListener(this));
      TextView accountText = (TextView)dialogView.findViewById(R.id.accountText);
      this.passwordInput = ((EditText)dialogView.findViewById(R.id.passwordEdit));
      ((PasswordEditText)this.passwordInput).setIconPadding(3);
      this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
      // With no signed-in account no dialog is built, and passwordDialog keeps its previous value.
      if (this.mAccountManager.getSmartisanAccount(new boolean[0]) != null)
      {
        String phone = this.mAccountManager.getSmartisanAccount(new boolean[0]).getPhone();
        accountText.setText(getString(R.string.passwordPrompt, new Object[] { phone }));
        // setCancelable(false) blocks dismissal with the back key. The positive button goes to
        // ResetClickListener and the negative button to OtherAccountClickListener.
        this.passwordDialog = new AlertDialog.Builder(this, 5).setTitle(R.string.passwordDialogTitle).setView(dialogView).setCancelable(false).setPositiveButton(R.string.confirm, new ResetClickListener(this)).setNegativeButton(R.string.otherAccount, new OtherAccountClickListener(this)).create();
        this.dialogReady = true;
        this.captchaShown = false;
        this.passwordDialog.getWindow().setSoftInputMode(16);
        this.passwordDialog.show();
        AlertDialog alertDialog = (AlertDialog)this.passwordDialog;
        // The button is looked up after show(), because AlertDialog creates its buttons when it is
        // shown. updateConfirmButton dereferences confirmButton.
        this.confirmButton = alertDialog.getButton(-1);
        this.passwordInput.addTextChangedListener(new ConfirmTextWatcher(this));
        updateConfirmButton();
      }
    }
  }

  /**
   * Creates the progress dialog once, themed and not cancellable. Each call dismisses any showing
   * instance before setting the new message and showing it again.
   */
  void showProgress(String msg)
  {
    if (this.progressDialog == null)
    {
      this.progressDialog = new ProgressDialog(new ContextThemeWrapper(this, DrawableRes.drawableId));
      this.progressDialog.setCancelable(false);
      this.progressDialog.setProgressStyle(0);
    }
    dismissProgress();
    this.progressDialog.setMessage(msg);
    this.progressDialog.show();
  }

  final void dismissProgress()
  {
    // Nothing is dismissed while the activity is finishing.
    if ((this != null) && (!isFinishing()))
      if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
        this.progressDialog.dismiss();
  }

  final void showToast(String message, int duration)
  {
    Toast.makeText(this.context, message, duration).show();
  }

  /**
   * The dialog is built once and reused, so later calls only show the same instance again.
   */
  final void showErrorDialog()
  {
    if (this.errorDialog == null)
    {
      String message = getString(R.string.errorDialogMessage);
      ContextThemeWrapper themedContext = new ContextThemeWrapper(this, DrawableRes.drawableId);
      this.errorDialog = new AlertDialog.Builder(themedContext).setTitle(R.string.errorDialogTitle).setMessage(message).setPositiveButton(17039370, new DismissClickListener(this)).create();
    }
    this.errorDialog.show();
  }

  /**
   * Sends the phone, password, durable=true, checkImei=0 and, when present, the captcha. A
   * synchronous failure is handled the same way as in fetchUserAccountInfo.
   */
  final void resetPassword(String password)
  {
    // Message 7 carries the string resource id for logging in as its obj.
    this.uiHandler.sendMessage(this.uiHandler.obtainMessage(7, Integer.valueOf(R.string.loggingIn)));

    try
    {
      JSONObject body = new JSONObject();
      body.put("cellphone", this.mAccountManager.getSmartisanAccount(new boolean[0]).getPhone());
      body.put("password", password);
      body.put("durable", true);
      body.put("checkImei", 0);
      if (!TextUtils.isEmpty(this.captcha))
        body.put("captcha", this.captcha);
      // ReloginCallback receives the reply from the account base URL plus "tickets/".
      SyncHttpUtils.postJsonWithLanguage(AccountUrls.account() + "tickets/", body, new ReloginCallback(this), null, null, new String[0]);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Message message = this.uiHandler.obtainMessage(29);
      message.obj = getString(R.string.requestFailed);
      message.sendToTarget();
      this.uiHandler.sendMessage(this.uiHandler.obtainMessage(8));
      hideKeyboard();
    }
  }

  /**
   * Passes whichever of the captcha or password field has focus to CloudSyncUtil.showSoftInput.
   * With neither field focused, nothing happens.
   */
  final void hideKeyboard()
  {
    if ((this.captchaInput != null) && (this.captchaInput.isFocused()))
      CloudSyncUtil.showSoftInput(this.context, this.captchaInput);
    if ((this.passwordInput != null) && (this.passwordInput.isFocused()))
      CloudSyncUtil.showSoftInput(this.context, this.passwordInput);
  }

  /**
   * Returns false only for 2xx codes, since 200 / 100 is 2, and sets arg1 to -1 for them. For
   * every other code arg1 is 6 when the network is allowed and 5 otherwise. The message text is
   * the request-failed string for -1 and unlisted codes, its own string for 9001 or 9002, and the
   * server-error string for 5xx. The message is sent after 800 ms, and an arg1 of 5 also sends
   * message 11 at once.
   */
  private boolean handleErrorCode(Handler handler, Message msg, int code, String response, int type)
  {
    msg.arg1 = (CloudSyncUtil.isNetworkAllowed(this, false) ? 6 : 5);
    if (code / 100 == 2)
      msg.arg1 = -1;
    boolean handled;
    if (code / 100 != 2)
    {
      switch (code)
      {
      case -1:
        msg.obj = getString(R.string.requestFailed);
        break;
      case 9001:
        msg.obj = getString(R.string.errorCode9001);
        break;
      case 9002:
        msg.obj = getString(R.string.errorCode9002);
        break;
      default:
        if (code / 100 == 5)
        {
          msg.obj = getString(R.string.serverError);
          break;
        }

        msg.obj = getString(R.string.requestFailed);
      }

      handler.sendMessageDelayed(msg, 800L);
      if (msg.arg1 == 5)
      {
        this.uiHandler.sendEmptyMessage(11);
      }
      handled = true;
    }
    else
    {
      handled = false;
    }
    return handled;
  }
}
