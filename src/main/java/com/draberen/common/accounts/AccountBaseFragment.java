/*
 * Base for the account screens. On creation it binds to the hosting AccountActivity, loads the
 * signed-in account from the account manager or the activity's prompt account, and registers an
 * account listener that onDestroy removes. Its request methods call the account server through
 * SyncHttpUtils and pass callback objects that later read and write this fragment's fields
 * directly. Failures go to showNetworkErrorMsg, which builds message 21 for uiHandler, an
 * AccountHandler, and sends it 800 ms later; AccountHandler then calls one of the empty hook
 * methods and may show a toast. Other progress goes to the activity's handler as numbered
 * messages, often after message 8.
 */
package com.draberen.common.accounts;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.common.sync.R;
import com.draberen.common.sync.account.AvatarHelper;
import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.account.ErrorMessageHelper;
import com.draberen.common.sync.calendar.SyncManager;
import com.draberen.common.sync.http.AccountUrls;
import com.draberen.common.sync.http.HttpCallback;
import com.draberen.common.sync.http.SyncHttpUtils;

import org.json.JSONObject;

public class AccountBaseFragment extends Fragment
{
	  protected CodeCountDownTimer countDownTimer;
	    /**
	     * The current account. onCreate sets it, and AccountInfoCallback and AccountUpdateListener
	     * replace it. Most request methods read its ticket and id from it.
	     */
	    public SmartisanAccount userInfo;
	    public String uid;
	    protected SyncManager syncClient;
	    public AccountActivity activity;
	    /**
	     * Holds the application context, not the activity. onDestroy sets it to null.
	     */
	    public Context context;
	    public SmartisanAccountManager accountManager;
	    /**
	     * The activity's handler, which receives the numbered progress messages such as 0, 8, 11
	     * and 27.
	     */
	    public Handler handler;
	    /**
	     * While this is true, each message 16 handled by AccountHandler queues another one 30 s
	     * later, so account info is fetched again every 30 s.
	     */
	    boolean polling;
	    protected boolean dialog;
	    protected boolean pending;
	    protected boolean busy;
	    protected int countdownSeconds;
	    protected int retryCount;
	    protected boolean animating;
	    /**
	     * Cleared by showNetworkErrorMsg on every error.
	     */
	    protected boolean loading;
	    /**
	     * Set in onDestroyView. AccountInfoCallback and AgreeTimeCallback drop their responses
	     * once it is true.
	     */
	    protected boolean viewDestroyed;
	    protected Bundle savedArguments;
	    /**
	     * Passed as the first argument of removeLocalAccount by AccountHandler message 0 and by
	     * the recoverable-errno path of showNetworkErrorMsg.
	     */
	    boolean removeLocal;
	    protected View rootView;
	    /**
	     * When true, errno 1501 shows the PROTECTION_ERROR text instead of the server's message.
	     */
	    protected boolean protectionRequired;
	    /**
	     * Bound to the looper of the thread that constructs the fragment. onDestroy clears its
	     * queue and then sets it to null.
	     */
	    protected Handler uiHandler = new AccountHandler(this);
	    /**
	     * Handed to removeLocalAccount when AccountHandler handles message 0.
	     */
	    TextCallback sessionListener = new AccountSessionListener(this);
	    /**
	     * Added in onCreate and removed in onDestroy.
	     */
	    private SmartisanAccountListener accountListener = new AccountUpdateListener(this);
	    

	    public AccountBaseFragment()
	    {
	        uid = null;
	        userInfo = null;
	        polling = false;
	        dialog = false;
	        pending = false;
	        busy = false;
	        countdownSeconds = 59;
	        retryCount = 0;
	        animating = false;
	        loading = false;
	        viewDestroyed = false;
	        savedArguments = null;
	        removeLocal = false;
	        protectionRequired = false;
	    }

	    /**
	     * Starts the intent only when caller is an Activity and does nothing for any other
	     * context. The result comes back to this fragment through Fragment.startActivityForResult.
	     */
	    protected void launchIntent(Context caller, Intent intent, int requestCode)
	    {
	        if (caller instanceof Activity)
	            startActivityForResult(intent, requestCode);
	    }

	    /**
	     * Sets the avatar background, then shows the nickname if it is not empty, otherwise the
	     * email if it is not empty, otherwise the phone. userInfo must be non-null.
	     */
	    protected void bindAccountName(TextView nameText, ImageView avatarView)
	    {
	        AvatarHelper.setAvatarBackground(avatarView, context);
	        if (!TextUtils.isEmpty(userInfo.getNickname()))
	            nameText.setText(userInfo.getNickname());
	        else
	        if (userInfo.isEmailVerify())
	        {
	            if (!TextUtils.isEmpty(userInfo.getEmail()))
	                nameText.setText(userInfo.getEmail());
	            else
	                nameText.setText(userInfo.getPhone());
	        } else
	        if (!TextUtils.isEmpty(userInfo.getEmail()))
	            nameText.setText(userInfo.getEmail());
	        else
	            nameText.setText(userInfo.getPhone());
	    }

	    @Override
	    public void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        // The cast requires the host activity to be an AccountActivity.
	        activity = (AccountActivity)getActivity();
	        context = activity.getApplicationContext();
	        handler = activity.getHandler();
	        userInfo = SmartisanAccountManager.getInstance(context).getSmartisanAccount(new boolean[0]);
	        syncClient = SyncManager.getInstance();
	        accountManager = SmartisanAccountManager.getInstance(context);
	        // If the manager has no account, the activity's prompt account is used instead. If
	        // that is null too, userInfo and uid both stay null.
	        if (userInfo != null)
	            uid = userInfo.getUserId();
	        else
	        if (activity.getPromptHelper() != null)
	        {
	            userInfo = activity.getPromptHelper();
	            uid = userInfo.getUserId();
	        }
	        // Paired with removeListener in onDestroy.
	        accountManager.addListener(accountListener);
	    }

	    @Override
	    public Animator onCreateAnimator(int transit, boolean collapse, int id)
	    {
	        Animator animator;
	        // An id of 0 returns null, so no custom animator runs. Any other id is inflated, and
	        // its listener keeps the animating flag true while it runs.
	        if (id == 0)
	        {
	            animator = null;
	        } else
	        {
	            animator = AnimatorInflater.loadAnimator(context, id);
	            animator.addListener(new FragmentAnimatorListener(this));
	        }
	        return animator;
	    }

	    @Override
	    public void onDestroy()
	    {
	        CloudSyncUtil.logDebug("BaseFragment", "onDestroy()");
	        // Removes queued messages, including the 800 ms delayed message 21 and any pending
	        // message 16 poll, so none of them run after destruction.
	        if (uiHandler != null)
	            uiHandler.removeCallbacksAndMessages(null);
	        accountManager.removeListener(accountListener);
	        // After this point, code that uses uiHandler or context, such as showToast and
	        // showNetworkErrorMsg, needs a fragment that has not been destroyed.
	        uiHandler = null;
	        context = null;
	        super.onDestroy();
	    }

	    @Override
	    public void onDestroyView()
	    {
	        CloudSyncUtil.logDebug("BaseFragment", "onDestroyView()");
	        viewDestroyed = true;
	        super.onDestroyView();
	    }

	    protected void hideKeyboard()
	    {
	        CloudSyncUtil.hideSoftInput(context, activity.getCurrentFocus());
	    }

	    protected void showKeyboardForView(View view)
	    {
	        CloudSyncUtil.showSoftInput(context, view);
	    }

	    protected void showToast(String text, int duration)
	    {
	        Toast.makeText(context, text, duration).show();
	    }

	    /**
	     * Empty by default. AccountHandler calls it for message 2.
	     */
	    protected void onAccountReady()
	    {
	    }

	    /**
	     * AccountHandler calls it for message 3.
	     */
	    protected void onSyncStart()
	    {
	    }

	    /**
	     * AccountHandler calls it for message 4.
	     */
	    protected void onRetry()
	    {
	    }

	    /**
	     * AccountHandler calls it for message 17.
	     */
	    protected void onDialogConfirmed()
	    {
	    }

	    /**
	     * AccountHandler calls it for message 5.
	     */
	    protected void onLoginFailed()
	    {
	    }

	    /**
	     * Called first for every message 21, before the arg1 hook and before the toast.
	     */
	    protected void onLoadingChanged()
	    {
	    }

	    /**
	     * Called for message 21 with arg1 1. result is false when arg2 is 5 or 6 and true
	     * otherwise; for example, a 2xx errno 1204 carries arg2 -1 and gives true.
	     */
	    protected void onNetworkResult(boolean result)
	    {
	    }

	    /**
	     * Called for message 21 with arg1 2, which reasons 1 and 8 produce.
	     */
	    protected void onVerifyPassed()
	    {
	    }

	    /**
	     * Called for message 21 with arg1 3, which reason 11 and errnos 1210 and 1212 produce.
	     */
	    protected void onVerifyFailed()
	    {
	    }

	    /**
	     * Called for message 21 with arg1 4, which reason 9 and errnos 1207 and 1209 produce.
	     */
	    protected void onProtectionChanged()
	    {
	    }

	    protected void onAccountStateChanged(int type, boolean status)
	    {
	    }

	    protected void onSessionExpired()
	    {
	    }

	    /**
	     * AccountHandler calls it for message 19.
	     */
	    protected void onResumeLogin()
	    {
	    }

	    /**
	     * Called for message 20, which showNetworkErrorMsg sends for the captcha errnos 1303, 1501
	     * and 1502.
	     */
	    protected void onPauseLogin()
	    {
	    }

	    public String getTitleText()
	    {
	        return null;
	    }

	    /**
	     * Returns -1 by default. The callbacks put it in arg1 of message 0 sent to the activity
	     * handler.
	     */
	    public int getSourceType()
	    {
	        return -1;
	    }

	    /**
	     * Returns an animator resource id, the same kind of id that onCreateAnimator loads.
	     */
	    public int getSyncTypeUserData()
	    {
	        return R.animator.sync_type_user_data;
	    }

	    public int getSyncTypeNotes()
	    {
	        return R.animator.sync_type_notes;
	    }

	    public int getSyncTypeContacts()
	    {
	        return R.animator.sync_type_contacts;
	    }

	    public int getSyncTypeSettings()
	    {
	        return R.animator.sync_type_settings;
	    }

	    public void setSavedArguments(Bundle arguments)
	    {
	        savedArguments = arguments;
	    }

	    /**
	     * Starts a new thread on each call, so the avatar download stays off the caller's thread.
	     */
	    void updateAvatarAsync(String s)
	    {
	        (new Thread(new PrefsSyncRunnable(this, s))).start();
	    }

	    /**
	     * With isDelay, message 8 is queued on the activity handler before message is sent, so a
	     * message aimed at that same handler is handled after it. A null message sends only
	     * message 8, or nothing at all when isDelay is false.
	     */
	    void sendLoginMessage(Message message, boolean isDelay)
	    {
	        if (isDelay)
	            handler.sendEmptyMessageDelayed(8, 0L);
	        if (message != null)
	            message.sendToTarget();
	    }

	    /**
	     * Reads errno from the JSON body and stores data.captcha as the user pin. errno is
	     * assigned before the captcha is read, so a body with errno 1502 but no data still returns
	     * 1502. A body that is not JSON, or has no errno, returns 0; every exception is swallowed.
	     */
	    protected int parseErrno(String response)
	    {
	        int errno = 0;
	        try
	        {
	            JSONObject json = new JSONObject(response);
	            errno = json.getInt("errno");
	            userInfo.setUserPin(json.getJSONObject("data").getString("captcha"));
	        }
	        catch (Exception e)
	        {
	        }
	        return errno;
	    }

	    /**
	     * AccountUpdateListener uses this to choose between message 0 with 2182 and finishing the
	     * activity in prompt mode.
	     */
	    protected boolean isLoginSyncMode()
	    {
	        boolean loginSync;
	        if (TextUtils.equals(activity.getOriginAppTag(), "login_sync") && !activity.encryptionEnabled)
	            loginSync = true;
	        else
	            loginSync = false;
	        return loginSync;
	    }

	    /**
	     * 发送用户数据同步状态变更广播
	     */
	    public void sendSyncChangedBroadcast(int taskId,boolean... isChecked)
	    {
	        Intent intent = new Intent();
	        intent.setAction("com.draberen.cloudsync.user_data_sync_changed");
	        intent.putExtra("taskId", taskId);
	        intent.putExtra("manual", true);
	        // isChecked is optional. With no argument the broadcast reports true, and only the
	        // first value passed is read.
	        boolean checked = true;
	        if(isChecked.length > 0){
	            checked = isChecked[0];
	        }
	        intent.putExtra("isChecked", checked);
	        // Android 8+ hands an implicit broadcast to no manifest receiver.
	        intent.setPackage(context.getPackageName());
	        context.sendBroadcast(intent);
	    }

	    /**
	     *  http请求登陆信息
	     */
	    protected void fetchUserAccountInfo(boolean isRunInCurrentThread)
	    {
	        CloudSyncUtil.logDebug("BaseFragment", "fetchUserAccountInfo() isRunInCurrentThread=" + isRunInCurrentThread);
	        try
	        {
	            // Refreshes uid from userInfo before the request. A null userInfo throws here, and
	            // the exception is only printed.
	            uid = userInfo.getUserId();
	            String ticket = userInfo.getTicket();
	            CloudSyncUtil.logDebug("BaseFragment", "mUID=" + uid);
	            // The flag does two jobs: SyncHttpUtils takes it as the current-thread switch, and
	            // AccountInfoCallback takes it as the new-account switch. So true takes the full
	            // login path, and false only refreshes the verified flags, as AccountHandler's
	            // message 16 poll does.
	            SyncHttpUtils.get(AccountUrls.account() + "w/", new AccountInfoCallback(this, isRunInCurrentThread, ticket), userInfo.getTicket()
	                , null, isRunInCurrentThread);
	        }
	        catch(Exception e)
	        {
	            e.printStackTrace();
	        }

	    }

	    /**
	     * 发送验证码
	     */
	    protected void requestVerificationCode(Object... objects)
	    {
	        CloudSyncUtil.logDebug("BaseFragment", "requestVerificationCodeFromServer()");
	        JSONObject jSONObject = new JSONObject();
	        try
	        {
	            // objects[0] is the phone number, and an email is added only when exactly two
	            // arguments are passed. A call with no arguments throws here, and the catch sends
	            // message 8.
	            jSONObject.put("cellphone", objects[0]);
	            if (objects.length == 2) {
	                jSONObject.put("email", objects[1]);
	            }
	            jSONObject.put("action", "make");
	            // Sends the locale tag with the request. SendCodeCallback handles the reply.
	            SyncHttpUtils.postJsonWithLanguage(AccountUrls.account() + "cellphone/", jSONObject, new SendCodeCallback(this), null,null, CloudSyncUtil.getLocaleTag());
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	            handler.sendEmptyMessage(8);
	        }
	    }


	    /**
	     * 查看是否开启验证
	     */
	    protected void checkProtection()
	    {
	        try
	        {
	            // false sits in the same current-thread position that fetchUserAccountInfo fills.
	            // SecretCallback handles the reply.
	            SyncHttpUtils.get(AccountUrls.account() + "w/protection/", new SecretCallback(this), userInfo.getTicket(), null, false);
	        }
	        catch(Exception e)
	        {
	            e.printStackTrace();
	        }

	    }

	    /**
	     * 用密码获取修改邮箱的令牌
	     */
	    protected void getTokenByPhone(String secret)
	    {
	        CloudSyncUtil.logDebug("BaseFragment", "getTokenByPhone()");
	        // For user id 42, the URL is the account base followed by users/42/token/. The body
	        // asks for an UPDATE_EMAIL token sent to the cellphone, with secret as proof, and
	        // VerifyCallback handles the reply.
	        String tokenUrl = (new StringBuilder(AccountUrls.account() + "users/")).append(userInfo.getUserId()).append("/token/").toString();
	        JSONObject jsonObject = new JSONObject();
	        try
	        {
	            jsonObject.put("for", "UPDATE_EMAIL");
	            jsonObject.put("to", "cellphone");
	            jsonObject.put("secret", secret);
	            SyncHttpUtils.postJson(tokenUrl, jsonObject, new VerifyCallback(this), userInfo.getTicket(), null);
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	    }

	    /**
	     * 电话验证
	     */
	    protected void getTokenByPhoneVerifyCode(String secret, HttpCallback httpCallback)
	    {
	        CloudSyncUtil.logDebug("BaseFragment", "getTokenByPhoneVerifyCode()");
	        // Uses the same URL as getTokenByPhone, but sends a queued PUT with the cellphone code
	        // as proof, and the caller supplies the callback.
	        String tokenUrl = (new StringBuilder(AccountUrls.account() + "users/")).append(userInfo.getUserId()).append("/token/").toString();
	        JSONObject jsonObject = new JSONObject();
	        try
	        {
	            jsonObject.put("for", "UPDATE_EMAIL");
	            jsonObject.put("from", "cellphone");
	            jsonObject.put("cellphone_code", secret);
	            SyncHttpUtils.putJsonQueued(tokenUrl, jsonObject, httpCallback, userInfo.getTicket(), null);
	        }
	        catch(Exception e)
	        {
	            e.printStackTrace();
	        }

	    }

	    /**
	     * Closes the signed-in screen (the prompt or the settings, named by tag) by signing out:
	     * the server drops the ticket, and LogoutCallback then removes the local account.
	     */
	    protected final void close(String tag)
	    {
	        CloudSyncUtil.logDebug(tag, "close()");
	        loggedOutFromServer(uid);
	    }

	    //登出
	    protected void loggedOutFromServer(String uid)
	    {
	        CloudSyncUtil.logDebug("BaseFragment", "loggedOutFromServer()");
	        try
	        {
	            // Deletes the ticket on the server. uid travels to LogoutCallback, which hands it
	            // to uiHandler message 0 when errno is 0.
	            SyncHttpUtils.delete(AccountUrls.account() + "tickets/", new LogoutCallback(this, uid), userInfo.getTicket(), null);
	        }
	        catch(Exception e)
	        {
	        e.printStackTrace();
	        }

	    }

	    /**
	     *  显示网络或服务器错误信息
	     */
	    protected void showNetworkErrorMsg(int errorCode, String errorInfo, int reason, Object extra)
	    {

	        CloudSyncUtil.logDebug("BaseFragment", (new StringBuilder("showNetworkErrorMsg() errorCode=")).append(errorCode).append(" errorInfo=").append(errorInfo).toString());
	        //标记为完成状态，经过延时后显示错误提示信息
	        handler.postDelayed(new DelayedMessageRunnable(this), 800L);

	        //重置等待标记，以便验证结果可再次事件调整
	        loading = false;
	        // Builds message 21 for AccountHandler: arg1 chooses the hook, arg2 carries the
	        // network state and obj holds the toast text.
	        Message message = uiHandler.obtainMessage(21);
	        // arg2 is 6 when the network is allowed and 5 when it is not. Any 2xx code replaces it
	        // with -1.
	        boolean havaNet = CloudSyncUtil.isNetworkAllowed(context, false);
	        message.arg2 = havaNet ? 6 : 5;

	        // Integer division groups codes by hundred: 204 gives 2, 503 gives 5, and -1 gives 0,
	        // so -1 takes the non-2xx branch.
	        if (errorCode / 100 == 2) {
	            message.arg2 = -1;
	        }
	        if (errorCode / 100 != 2)
	        {
	            // -1 and every non-5xx code show NETWORK_ERROR, and 5xx codes show SERVER_ERROR.
	            // 9001 and 9002 leave obj null, so no toast appears, but the hooks still run.
	            switch (errorCode)
	            {
	                case -1:
	                    message.obj = getString(R.string.NETWORK_ERROR);
	                    break;
	                case 9001:
	                case 9002:
	                    break;
	                default:
	                    message.obj = errorCode / 100 != 5 ? getString(R.string.NETWORK_ERROR) : getString(R.string.SERVER_ERROR);
	                    break;
	            }
	            // Only this branch maps reason into arg1. Reasons other than 1, 2, 8, 9 and 11
	            // leave arg1 at 0, so only onLoadingChanged and the toast run.
	            setMessageArg(message, reason);
	            uiHandler.sendMessageDelayed(message, 800L);
	            // Without network, the activity handler also receives message 11.
	            if (message.arg2 == 5) {
	                handler.sendEmptyMessage(11);
	            }
	        } else
	        {
	            // A 2xx code means the HTTP call succeeded but the body carries an errno.
	            // parseErrno also stores the captcha pin used below.
	            int detailCode = parseErrno(errorInfo);
	            // When errno is 0, or the body cannot be read, no message 21 is sent, and only the
	            // delayed activity message 8 goes out.
	            if(detailCode == 0)
	                CloudSyncUtil.logDebug("BaseFragment", "detailCode = 0 ,return showNetworkErrorMsg!!!!");
	            else
	            {
	                message.obj = activity.getSessionInfo().getErrorMessage(detailCode);
	                // A recoverable errno shows its text and removes the local account, passing
	                // removeLocal and no listener.
	                if (ErrorMessageHelper.isRecoverableError(detailCode)) {
	                    uiHandler.sendMessageDelayed(message, 800L);
	                    AvatarHelper.getAccount(context).removeLocalAccount(this.removeLocal, null, new Object[0]);

	                }
	                else{
	                    // For 1501 with protectionRequired, the text becomes PROTECTION_ERROR and
	                    // control falls into the captcha case: the captcha image is downloaded for
	                    // the parsed pin and message 20 is sent. The remaining cases set arg1
	                    // while arg2 stays -1.
	                    switch (detailCode)
	                    {
	                        default:
	                            break;
	                        case 1501:
	                            if (protectionRequired) {
	                                message.obj = getString(R.string.PROTECTION_ERROR);
	                            }
	                            // 继续执行下面的验证码处理
	                        case 1303:
	                        case 1502:
	                            AvatarHelper.downloadVerificationIcon(context, userInfo.getUserPin());
	                            uiHandler.sendEmptyMessage(20);
	                            break;
	                        case 1204:
	                        case 1206:
	                            message.arg1 = 1;
	                            break;
	                        case 1207:
	                        case 1209:
	                            message.arg1 = 4;
	                            break;
	                        case 1210:
	                        case 1212:
	                            message.arg1 = 3;
	                            break;
	                    }
	                    // The message is sent only when there is text, so an errno with no message
	                    // runs no hook.
	                    if (message.obj != null) {
	                        uiHandler.sendMessageDelayed(message, 800L);
	                    }

	                }
	            }

	        }
	    }

	    /**
	     * Maps the caller's reason to an AccountHandler hook: 1 and 8 to onVerifyPassed, 2 to
	     * onNetworkResult, 9 to onProtectionChanged and 11 to onVerifyFailed.
	     */
	    private void setMessageArg(Message message, int reason)
	    {
	        switch (reason){
	            case 1:
	            case 8:
	                message.arg1 = 2;
	                break;
	            case 9:
	                message.arg1 = 4;
	                break;
	            case 2:
	                message.arg1 = 1;
	                break;
	            case 11:
	                message.arg1 = 3;
	                break;
	        }
	    }
}
