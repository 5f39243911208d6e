/*
 * Hosts the account screens in one activity: it swaps AccountBaseFragment screens in a single
 * container and keeps its own stack of them, with the root at the bottom and the visible screen on
 * top. onCreate picks the first screen from whether an account exists. switchFragment resets the
 * stack, pushes a new screen or unwinds to one already stacked. back and onNewIntent drive it from
 * the back key and from new intents. Fragments reach the shared handler, dialogs, progress dialog,
 * toasts and prompt helper through this activity. finish reports the signed-in account to the
 * caller when the activity was opened for register_login.
 */
package com.draberen.common.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import com.draberen.common.sync.R;
import com.draberen.common.sync.SyncManager;
import com.draberen.common.sync.SyncSettingsFragment;
import com.draberen.common.sync.DrawableRes;
import com.draberen.common.sync.account.AccountUtil;
import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.account.EmailAccountAction;
import com.draberen.common.sync.account.ErrorMessageHelper;

import java.util.Stack;

public abstract class AccountActivity extends Activity {
    /**
     * Built in the constructor around this activity. Fragments reach it through getHandler,
     * dismissPrompts posts to it, and onDestroy clears it.
     */
    private Handler handler;
    /**
     * Set in onCreate from SyncManager, not from this activity. It is used for toasts, the
     * soft-keyboard helper and the helpers built in onCreate.
     */
    Context context;
    /**
     * Created lazily by getPromptHelper and kept for the activity's life, so every caller shares
     * one instance.
     */
    private SmartisanAccount promptHelper;
    private ProgressDialog progressDialog;
    private String originAppTag;
    private FragmentManager fragmentManager;
    private ErrorMessageHelper sessionInfo;
    private SmartisanAccountManager accountManager;

    final private String encryptionExtraKey = "enable_encryption";
    private boolean busy = false;
    private EmailAccountAction loginType = EmailAccountAction.NA;

    /**
     * Mirrors the fragments added to R.id.fragment_container: index 0 is the root screen and the
     * top is the one shown. Each element is an AccountBaseFragment, since every read casts to it.
     * switchFragment and back change the stack together with the matching fragment transactions.
     */
    private Stack fragmentStack;
    public boolean encryptionEnabled;
    /**
     * The dialog onCreateDialog built last. Every handled id writes it before it is returned.
     */
    Dialog dialog;

    public AccountActivity() {
        this.fragmentStack = new Stack();
        this.encryptionEnabled = false;
        this.handler = new ActivityHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CloudSyncUtil.logDebug("AccountsActivity", "onCreate()");
        // Dropping the saved fragments and dialogs keeps super.onCreate from recreating them. The
        // stack itself is not saved, so restored fragments would have no entry in it; onCreate
        // builds a fresh root instead.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:fragments", null);
            savedInstanceState.putParcelable("android:savedDialogs", null);
        }
        super.onCreate(savedInstanceState);
        // On legacy devices the accounts intent from CloudSyncUtil is started and this activity
        // finishes.
        if (CloudSyncUtil.isLegacyDevice()) {
            startActivity(CloudSyncUtil.createAccountsIntent());
            finish();
        }
        setContentView(R.layout.activity_accounts);

        context = SyncManager.getInstance().getContext();
        fragmentManager = getFragmentManager();
        sessionInfo = new ErrorMessageHelper(context);
        accountManager = SmartisanAccountManager.getInstance(context);
        initOriginAppTag();
        // Read once at creation; intents delivered later through onNewIntent do not change it.
        this.encryptionEnabled = getIntent().getBooleanExtra(encryptionExtraKey, false);
        // Origin type 0 marks the first screen, so switchFragment takes its reset path with no
        // animation. Type 2182 is chosen when an account exists, and 2178
        // (LoginOrRegisterFragment) when none does.
        if (accountManager.hasAccount()) {
            switchFragment(0, 2182, null);
        } else {
            switchFragment(0, 2178, null);
        }
        // The IMEI is resolved only when CloudSyncUtil returns none yet.
        if (CloudSyncUtil.getImei() == null) {
            CloudSyncUtil.resolveImei(context);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        CloudSyncUtil.logDebug("AccountsActivity", "onNewIntent()");
        super.onNewIntent(intent);
        // Navigates to the type in the target_fragment_type extra. The top fragment's own type is
        // passed as the origin so that switchFragment's stale-request check passes. With one
        // stacked fragment or no extra, nothing changes.
        int destination = intent.getIntExtra("target_fragment_type", -1);
        if (fragmentStack.size() > 1 && destination != -1) {
            switchFragment(((AccountBaseFragment) fragmentStack.get(fragmentStack.size() - 1)).getSourceType(), destination, null);
        }
    }

    /**
     * Moves between screens and keeps fragmentStack in step with the transactions. A target equal
     * to the origin, or a negative target, does nothing. Otherwise one of four paths runs, checked
     * in order: reset, drop a stale request, unwind to a stacked target, or push a new screen. It
     * is synchronized together with back, so the two do not interleave their stack edits.
     */
    public synchronized void switchFragment(int currentFragmentType, int targetFragmentType,
                                            Bundle args) {
        int size;
        int i;
        FragmentTransaction ft;
        AccountBaseFragment af;
        CloudSyncUtil.logDebug("AccountsActivity", "switchfragment origin = " + currentFragmentType + " destination is " + targetFragmentType);
        if (currentFragmentType != targetFragmentType && targetFragmentType >= 0) {
            ft = fragmentManager.beginTransaction();
            // Reset path, for the first screen or for targets 2178 and 2182. The first transaction
            // removes every stacked fragment except the top. The second animates the top out while
            // the new fragment comes in. Example: stack [A, B, C] with target 2178 removes A and
            // B, then removes C and adds the new fragment, which becomes the whole stack.
            if (currentFragmentType == 0 || targetFragmentType == 2178 || targetFragmentType == 2182) {
                size = this.fragmentStack.size();
                for (i = 0; i < size - 1; i++) {
                    ft.remove((Fragment) this.fragmentStack.get(i));
                }
                ft.commitAllowingStateLoss();
                ft = this.fragmentManager.beginTransaction();
                af = FragmentFactory.createFragment(targetFragmentType);
                af.setSavedArguments(args);
                // The first screen gets no animation. Target 2178 uses its own enter and exit
                // animators, and any other target uses the pop animators.
                if (currentFragmentType == 0) {
                    ft.setCustomAnimations(0, 0);
                } else if (targetFragmentType == 2178) {
                    ft.setCustomAnimations(af.getSyncTypeUserData(), af.getSyncTypeNotes());
                } else {
                    ft.setCustomAnimations(R.animator.pop_enter, R.animator.pop_exit);
                }
                if (size > 0) {
                    ft.remove((Fragment) this.fragmentStack.pop());
                }
                // The fragment's title text becomes its tag. Later lookups by
                // CloudSyncUtil.getFragmentName search by this tag.
                ft.add(R.id.fragment_container, af, af.getTitleText());
                ft.commitAllowingStateLoss();
                this.fragmentStack.clear();
                this.fragmentStack.push(af);
                return;
            }
            // A request from a screen that is no longer on top is dropped. Non-positive origins
            // skip this check.
            if (((AccountBaseFragment)fragmentStack.get(fragmentStack.size() - 1)).getSourceType() != currentFragmentType && currentFragmentType > 0) {
                CloudSyncUtil.logDebug("AccountsActivity", "ignore your request from ui.");
                return;
            }
            // Unwind path, used when the target is already stacked. The current top is popped. The
            // walk then goes down from the entry below it, popping and removing screens until one
            // has the target type. Example: [A, B, C, D] with target B pops D, removes C and stops
            // at B, leaving [A, B].
            if (this.fragmentStack.contains((AccountBaseFragment)fragmentManager.findFragmentByTag(CloudSyncUtil.getFragmentName(targetFragmentType)))) {
                i = fragmentStack.size() - 1;
                AccountBaseFragment currentFragmentView = (AccountBaseFragment) fragmentStack.pop();
                AccountBaseFragment targetFragmentView = null;
                i--;
                while (i > 0) {
                    targetFragmentView = (AccountBaseFragment) this.fragmentStack.get(i);
                    if (targetFragmentView.getSourceType() == targetFragmentType) {
                        break;
                    }
                    this.fragmentStack.pop();
                    ft.remove(targetFragmentView);
                    i--;
                }
                // The intermediate removals commit first, without animation, so only the departing
                // top animates. It leaves with the pop animators while the target is shown again.
                ft.commitAllowingStateLoss();
                ft = fragmentManager.beginTransaction();
                ft.setCustomAnimations(R.animator.pop_enter, R.animator.pop_exit);
                ft.remove(currentFragmentView);
                ft.show(targetFragmentView);
                ft.commitAllowingStateLoss();
                return;
            }
            // Forward path: the current screen is hidden, not removed, so back can show it again
            // with its state. The new screen is added with its own enter and exit animators and
            // pushed.
            AccountBaseFragment fragment = (AccountBaseFragment) fragmentManager.findFragmentByTag(CloudSyncUtil.getFragmentName(currentFragmentType));
            af = FragmentFactory.createFragment(targetFragmentType);
            af.setSavedArguments(args);
            ft.setCustomAnimations(af.getSyncTypeUserData(), af.getSyncTypeNotes());
            ft.hide(fragment);
            ft.add(R.id.fragment_container, af, af.getTitleText());
            ft.commitAllowingStateLoss();
            this.fragmentStack.push(af);
        }
    }

    public synchronized void back(View view) {
        FragmentTransaction ft;
        for (int i = 0; i < fragmentStack.size(); i++) {
            CloudSyncUtil.logDebug("AccountsActivity", "back========" + ((AccountBaseFragment) fragmentStack.get(i)).getTitleText());
        }
        // Only a view passed from a button gets its soft keyboard hidden. The system back key
        // passes null.
        if (view != null) {
            CloudSyncUtil.hideSoftInput(context, view);
        }
        // Only the root, or nothing, is left, so back leaves the activity.
        if (fragmentStack.size() < 2) {
            finish();
            return;
        }

        AccountBaseFragment currentFragmentView = (AccountBaseFragment) fragmentStack.get(fragmentStack.size() - 1);
        // Back is ignored while the top screen is mid-animation, and always on a type 2181 screen.
        if (currentFragmentView.animating || currentFragmentView.getSourceType() == 2181) {
            return;
        }
        fragmentStack.pop();
        
        AccountBaseFragment targetFragmentView = (AccountBaseFragment) fragmentStack.get(fragmentStack.size() - 1);
        ft = fragmentManager.beginTransaction();
        // From type 2179, or from 2183 while no account exists, back also drops the screen below
        // and returns to the root. Example: [A, X, C] with C of type 2179 pops C and X and removes
        // X at once. It then removes C with the pop animators and shows A, leaving [A].
        if (currentFragmentView.getSourceType() == 2179
            || (currentFragmentView.getSourceType() == 2183 && !accountManager.hasAccount())) {
            ft.remove((Fragment) fragmentStack.pop());
            ft.commitAllowingStateLoss();

            ft = fragmentManager.beginTransaction();
            targetFragmentView = (AccountBaseFragment)fragmentStack.get(0);
            ft.setCustomAnimations(R.animator.pop_enter, R.animator.pop_exit);
            ft.remove(currentFragmentView);
            ft.show(targetFragmentView);
            ft.commitAllowingStateLoss();
            return;
        }
        // Ordinary back: the top leaves with its own back animators, and the screen below, hidden
        // by the forward path, is shown again.
        ft.setCustomAnimations(currentFragmentView.getSyncTypeContacts(), currentFragmentView.getSyncTypeSettings());
        ft.remove(currentFragmentView);
        ft.show(targetFragmentView);
        ft.commitAllowingStateLoss();
    }

    /**
     * This and switchToLogin are click handlers that act only while LoginOrRegisterFragment (2178)
     * is on top. From any other top screen, switchFragment drops them as stale.
     */
    public void switchToRegister(View v) {
        switchFragment(2178, 2180, null);
    }

    public void switchToLogin(View v) {
        switchFragment(2178, 2177, null);
    }

    /**
     * The dialogs of showDialog(id), built once per id. The one-argument form, which Activity's
     * form with arguments calls, so every host of the activity builds them; none takes arguments.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        String message = null;
        switch (id) {
            case 0:
            case 1:
                // id is reused to carry the title resource for the builder. For id 1 the title
                // and the message stay empty.
                if (id == 0) {
                    message = getString(R.string.error_dialog_message);
                    id = R.string.error_dialog_title;
                } else {
                    id = 0;
                }
                this.dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, DrawableRes.drawableId))
                    .setTitle(id == 0 ? null : getText(id))
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DismissClickListener(this))
                    .create();
                break;
            case 2:
                this.dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, DrawableRes.drawableId))
                    .setTitle(R.string.confirm)
                    .setMessage(getString(R.string.confirm_dialog_message))
                    .setPositiveButton(R.string.proceed, new OkClickListener(this))
                    .setNegativeButton(R.string.cancel, new ConfirmCancelClickListener(this))
                    .create();
                break;
            // The message depends on whether an app password is set, and it is read only when this
            // dialog is first built.
            case 3:
                id = R.string.encryption_dialog_title;
                if (AccountUtil.hasAppPassword(this)) {
                    message = getString(R.string.encryption_dialog_message_password_set);
                } else {
                    message = getString(R.string.encryption_dialog_message_no_password);
                }
                this.dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, DrawableRes.drawableId))
                    .setTitle(id)
                    .setMessage(message)
                    .setPositiveButton(R.string.confirm, new RetryClickListener(this))
                    .setNegativeButton(R.string.cancel, new CancelClickListener(this))
                    .create();
                break;
        }
        // Any other id returns the dialog this field last held, or null if none was built.
        return this.dialog;
    }

    final void dismissPrompts() {
        // Posts message 7 carrying the dismiss-prompt text, then closes the prompt and settings
        // fragments. Each is closed only if found by its tag and currently visible.
        this.handler.sendMessage(this.handler.obtainMessage(7, Integer.valueOf(R.string.dismiss_prompt_message)));
        UserPromptFragment upf = (UserPromptFragment)fragmentManager.findFragmentByTag("UserPromptFragment");
        SyncSettingsFragment sfr = (SyncSettingsFragment)fragmentManager.findFragmentByTag("SettingFragment");
        if (upf != null && upf.isVisible()) {
            upf.close("UserPromptFragment");
        } 
        if (sfr != null && sfr.isVisible()) {
            sfr.close("SettingFragment");
        }
    }

    @Override
    public void finish() {
        // Only the register_login origin gets a result. With an account it is RESULT_OK (-1) plus
        // the account's type and name; without one it is RESULT_CANCELED (0). Other origins leave
        // the result unchanged.
        if (TextUtils.equals(getOriginAppTag(), "register_login")) {
            Intent intent = new Intent();
            if (accountManager.getSmartisanAccount() != null) {
                intent.putExtra("accountType", accountManager.getSmartisanAccount().toAccount().type);
                intent.putExtra("authAccount", accountManager.getSmartisanAccount().toAccount().name);
                setResult(-1, intent);
            } else {
                setResult(0);
            }
        }
        finishWithAnimation();
    }

    private void finishWithAnimation() {
        // overridePendingTransition takes effect only when called right after finish, so the order
        // matters. The extra must hold at least the enter and the exit animation ids.
        super.finish();
        int[] animSetting = getIntent().getIntArrayExtra("mitara.intent.extra.ANIM_RESOURCE_ID");
        if (animSetting != null) {
            overridePendingTransition(animSetting[0], animSetting[1]);
        }
    }

    public Handler getHandler() {
        return this.handler;
    }
    public SmartisanAccount getPromptHelper() {
        if (this.promptHelper == null) {
            this.promptHelper = new SmartisanAccount();
        }
        return this.promptHelper;
    }

    @Override
    public void onBackPressed() {
        back(null);
    }

    @Override
    protected void onDestroy() {
        CloudSyncUtil.logDebug("AccountsActivity", "onDestroy()");
        // A null token removes every pending callback and message, so none is delivered after
        // destruction.
        this.handler.removeCallbacksAndMessages(null);
        fragmentManager = null;
        System.gc();
        super.onDestroy();
    }

    void showProgressDialog(String message) {
        // One dialog is built lazily and reused: not cancelable, spinner style (0). A showing
        // dialog is dismissed before its message is replaced and it is shown again.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(new ContextThemeWrapper(this, DrawableRes.drawableId));
            this.progressDialog.setCancelable(false);
            this.progressDialog.setProgressStyle(0);
        }
        dismissProgressDialog();
        this.progressDialog.setMessage(message);
        this.progressDialog.show();
    }

    final void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    public String getOriginAppTag() {
        return this.originAppTag;
    }

    private void initOriginAppTag() {
        // Falls back to login_sync when the extra is absent or empty. onCreate sets it before
        // getBackText or finish read it.
        this.originAppTag = getIntent().getStringExtra("smartisan_origin_app_tag");
        if (TextUtils.isEmpty(this.originAppTag)) {
            this.originAppTag = "login_sync";
        }
    }
    /** The signed-in account's name (its email), or null without one. */
    public String getAccountName() {
        SmartisanAccount account = accountManager.getSmartisanAccount();
        return account != null ? account.toAccount().name : null;
    }

    public ErrorMessageHelper getSessionInfo() {
        return sessionInfo;
    }
    public void setLoginType(EmailAccountAction loginAction) {
        this.loginType = loginAction;
    }

    final void showToast(String message, int duration) {
        // Uses the context taken from SyncManager, not the activity.
        Toast.makeText(this.context, message, duration).show();
    }

    @Override
    public int getTaskId() {
        // Returns SyncManager's task id instead of the system task id. Every caller of getTaskId
        // on this activity gets that value, including fragments that choose text by it.
        return SyncManager.getInstance().getTaskId();
    }

    public String getBackText() {
        // A back_text extra wins. Otherwise the text is R.string.back, except for origin
        // login_sync with task id 3, which gets back_task_three. For example, origin
        // calendar_account, or login_sync with task 2, still yields R.string.back.
        String backText = getIntent().getStringExtra("back_text");
        if (TextUtils.isEmpty(backText)) {
            backText = getString(R.string.back);
            if (TextUtils.equals(this.originAppTag, "login_sync")) {
                if (SyncManager.getInstance().getTaskId() == 2) {
                    backText = getString(R.string.back);
                } else if (SyncManager.getInstance().getTaskId() == 3) {
                    backText = getString(R.string.back_task_three);
                }
            } else if (TextUtils.equals(this.originAppTag, "register_login")) {
                backText = getString(R.string.back);
            } else if (TextUtils.equals(this.originAppTag, "calendar_account")) {
                backText = getString(R.string.back);
            }
        }
        return backText;
    }

    final void openEncryptionActivity() {
        Intent intent = new Intent();
        // Operation type 2 is passed on to the encryption screen.
        intent.putExtra("smartisan.operation.type", 2);
        // Explicit component in the notes app; without that app there is nothing to open.
        intent.setComponent(new ComponentName("com.draberen.notes", "com.draberen.encryption.AppEncryptionActivity"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return;
        }
        // Reached only after startActivity succeeded, so the enter transition is never applied to
        // a failed launch.
        overridePendingTransition(R.anim.encryption_enter, 0);
    }
}
