/*
 * Keeps the fragment's account copy in step with the account manager and drives the next login
 * step. Field updates are copied into userInfo by field id. A sync change sends messages 3 and 8
 * to the activity handler. An account-removed event reloads the account and, while the fragment is
 * visible, routes by agreement state and login-sync mode.
 */
package com.draberen.common.accounts;

import android.accounts.Account;
import android.os.Message;

import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.account.EmailAccountAction;
import com.draberen.common.sync.account.ErrorMessageHelper;

class AccountUpdateListener
    implements SmartisanAccountListener
{

	final AccountBaseFragment fragment;

    AccountUpdateListener(AccountBaseFragment accountbasefragment)
    {
        fragment = accountbasefragment;
    }

    @Override
    public void onFieldUpdated(int fileId, String value)
    {
        // Ids 0 to 6 map to phone, email, nickname, email verified, phone verified, photo and
        // ticket; other ids are only logged. Boolean.valueOf gives true only for true in any
        // letter case, so null or yes give false.
        switch (fileId)
        {
        case 0:
			fragment.userInfo.setPhone(value);
			break;
		case 1:
			fragment.userInfo.setEmail(value);
			break;
		case 2:
			fragment.userInfo.setNickname(value);
			break;
		case 3:
			fragment.userInfo.setEmailVerify(Boolean.valueOf(value).booleanValue());
			break;
		case 4:
			fragment.userInfo.setPhoneVerify(Boolean.valueOf(value).booleanValue());
			break;
		case 5:
			fragment.userInfo.setPhotoUri(value);
			break;
		case 6:
			fragment.userInfo.setTicket(value);
			break;
		default:
			break;
        }
        CloudSyncUtil.logDebug("BaseFragment", "onUpdateAccount ".concat(String.valueOf(fileId)));
        // The field id is also checked with ErrorMessageHelper, and a match sends message 27.
        if (ErrorMessageHelper.isVerificationError(fileId))
            fragment.handler.sendEmptyMessage(27);
    }

    @Override
    public void onAccountSyncChanged(Account arg0, boolean arg1)
    {
    	  if (!fragment.isHidden())
          {
              fragment.handler.sendEmptyMessage(3);
              fragment.handler.sendEmptyMessage(8);
          }
    }

    @Override
    public void onAccountRemoved(Account arg0)
    {
    	// The manager must return an account and the activity's prompt account must exist, or the
    	// next lines throw.
    	fragment.userInfo = SmartisanAccountManager.getInstance(fragment.context).getSmartisanAccount(new boolean[0]);
        fragment.userInfo.setPassword(fragment.activity.getPromptHelper().getPassword());
        if (!fragment.isHidden())
        {
            // When the user has agreed, sync is enabled for the task and a broadcast goes out,
            // then either message 0 with 2182 is sent or the activity finishes in prompt mode.
            // Otherwise message 0 with 2181 is sent. Message 8 precedes each path.
            if (fragment.userInfo.hasAgreed())
            {
                fragment.accountManager.setSyncEnabled(fragment.activity.getTaskId(), true);
                fragment.sendSyncChangedBroadcast(fragment.activity.getTaskId());
                Message message;
                if (fragment.isLoginSyncMode())
                {
                    message = Message.obtain(fragment.handler, 0, fragment.getSourceType(), 2182);
                    fragment.sendLoginMessage(message, true);
                } else
                {
                    fragment.sendLoginMessage(null, true);
                    fragment.activity.setLoginType(EmailAccountAction.PROMPT);
                    fragment.activity.finish();
                }
            } else
            {
                Message message = Message.obtain(fragment.handler, 0, fragment.getSourceType(),2181);
                fragment.sendLoginMessage(message, true);
            }
        }
    }
}
