/*
 * Receives the outcome of removing the local account. Success sends message 8 to the activity
 * handler and clears the stored agreement, an error sends only message 8, and a cancel does
 * nothing.
 */
package com.draberen.common.accounts;

import com.draberen.common.sync.account.CloudSyncUtil;

class AccountSessionListener
    implements TextCallback
{

	final AccountBaseFragment fragment;

    AccountSessionListener(AccountBaseFragment accountbasefragment)
    {
        fragment = accountbasefragment;
    }

    @Override
    public void onResult(String name)
    {
        fragment.handler.sendEmptyMessage(8);
        CloudSyncUtil.clearAgreement(fragment.context);
    }

    @Override
    public void onCancel(String name)
    {
    }

    @Override
    public void onError(String error)
    {
        fragment.handler.sendEmptyMessage(8);
    }
}
