/*
 * Dispatches the fragment's uiHandler messages, mostly by calling the fragment's hook methods.
 * Message 0 removes the local account after sign-out. Message 21 delivers a result from
 * showNetworkErrorMsg with an optional toast. Message 16 fetches account info and, while polling
 * is set, queues itself again 30 s later.
 */
package com.draberen.common.accounts;

import android.os.Handler;
import android.os.Message;

import com.draberen.common.sync.account.AccountUtil;

class AccountHandler extends Handler
{

	/**
	 * Keeps a strong reference to the fragment. The fragment's onDestroy clears this handler's
	 * queue.
	 */
	final AccountBaseFragment fragment;

    AccountHandler(AccountBaseFragment accountbasefragment)
    {
        fragment = accountbasefragment;
    }

    @Override
    public void handleMessage(Message msg)
    {

        switch (msg.what)
        {
	        default:
	            break;
	
	        case 0:
	            String s = fragment.context.getPackageName();
	            // Clears the app password only when running inside that one package and a password
	            // is set. It then removes the local account, and the outcome reaches
	            // sessionListener.
	            if (s != null && s.equals("com.draberen.notes") && AccountUtil.hasAppPassword(fragment.context))
	                AccountUtil.setAppPassword(fragment.context, "");
	            fragment.accountManager.removeLocalAccount(fragment.removeLocal, fragment.sessionListener, new Object[0]);
	            break;
	
	        case 21: 
	            fragment.onLoadingChanged();
	            // arg1 comes from setMessageArg or from the errno switch. A value of 0, or any
	            // unknown value, calls no extra hook.
	            switch (msg.arg1)
	            {
		            case 1: 
		                // arg2 values 5 and 6 come from showNetworkErrorMsg and mean network
		                // failure. Any other value, including -1, counts as success.
		                if (msg.arg2 == 5 || msg.arg2 == 6)
		                    fragment.onNetworkResult(false);
		                else
		                    fragment.onNetworkResult(true);
		                break;
		            case 2: 
		                fragment.onVerifyPassed();
		                break;
		
		            case 3: 
		                fragment.onVerifyFailed();
		                break;
		
		            case 4: 
		                fragment.onProtectionChanged();
		                break;
		            default:
		            	break;
	            }
	            // The toast is skipped when arg2 is 5, the case where showNetworkErrorMsg also
	            // sends message 11 to the activity handler.
	            if (msg.arg2 != 5 && msg.obj != null)
	                fragment.showToast((String)msg.obj, 0);
	            break;

	
	
	        case 3: 
	            fragment.onSyncStart();
	            break;
	
	       
	
	        case 19: 
	            fragment.onResumeLogin();
	            break;
	
	        case 20: 
	        	 fragment.onPauseLogin();
	             break;

	
	        case 2: 
	        	fragment.onAccountReady();
	            break;
	
	
	        case 16: 
	            // false only refreshes the verified flags. Clearing polling ends the chain after
	            // this run.
	            fragment.fetchUserAccountInfo(false);
	
	        	if(fragment.polling)
	        	{
	        		 sendEmptyMessageDelayed(16, 30000L);
	        	}
	            break;
	        case 14: 
	        	 // When arg1 is 1 the activity goes back first. arg2 is used as the toast
	        	 // duration, where 0 is short.
	        	 if (msg.arg1 == 1)
	                 fragment.activity.back(null);
	             fragment.showToast((String)msg.obj, msg.arg2);
	            break;
	
	        case 5: 
	        	fragment.onLoginFailed();
	            break;
	
	
	        case 4: 
	           fragment.onRetry();
	           break;
	
	
	
	        case 17: 
	        	fragment.onDialogConfirmed();
	            break;
        }
    }
}
