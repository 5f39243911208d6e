/*
 * Receives download callbacks for the avatar fetch started by AccountUtil.downloadAccountAvatar
 * and keeps the account photo record in step with the result. Both the error and completion
 * callbacks clear AccountUtil.downloadingAvatar so another download can begin. Start, progress and
 * cancel do nothing.
 */
package com.draberen.common.sync.account;

import android.content.Context;

import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.sync.http.download.FileListener;

final class AccountAvatarSyncListener implements FileListener {

  final Context context;

  AccountAvatarSyncListener(Context context) {
    this.context = context;
  }

  @Override
  public void onStart(CachedFile file) {
  }

  @Override
  public void onProgress(CachedFile file) {
  }

  @Override
  public void onCancel(CachedFile file) {
  }

  @Override
  public void onError(CachedFile file) {
    CloudSyncUtil.logDebug("CloudSyncAccountsUtil", "onError()");
    AccountUtil.downloadingAvatar = false;
    // Removes the partial file so that AvatarHelper.loadAvatarBitmap, which reads the same
    // avatar.png path, does not decode it.
    if(file.exists()){
		file.delete();
	}
    SmartisanAccountManager.getInstance(context).updatePhotoUri("");
  }

  @Override
  public void onCompleted(CachedFile file) {
    CloudSyncUtil.logDebug("CloudSyncAccountsUtil", "onCompleted()");
    AccountUtil.downloadingAvatar = false;
    
    SmartisanAccountManager.getInstance(context).updatePhotoUri(CloudSyncUtil.md5Hex(file.readBytes()));
  }
}
