/*
 * Downloads the avatar at the given URL on the thread that updateAvatarAsync starts. It reads the
 * fragment's context when it runs, not when it is created.
 */
package com.draberen.common.accounts;

import com.draberen.common.sync.account.AvatarHelper;

class PrefsSyncRunnable
    implements Runnable
{

	final AccountBaseFragment fragment;
	final String photoUrl;

    PrefsSyncRunnable(AccountBaseFragment accountbasefragment, String s)
    {
        fragment = accountbasefragment;
        photoUrl = s;
    }

    @Override
    public void run()
    {
        AvatarHelper.downloadAvatar(fragment.context, photoUrl);
    }
}
