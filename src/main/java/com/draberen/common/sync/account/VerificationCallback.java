/*
 * Download callbacks used by AvatarHelper.downloadVerificationIcon. Only onError acts: it asks
 * CloudSyncUtil to delete verification.png, so a failed download leaves no file for
 * getVerificationFile to return.
 */
package com.draberen.common.sync.account;

import android.content.Context;

import com.draberen.common.sync.http.download.FileListener;

final class VerificationCallback implements FileListener {

  final Context context;

  VerificationCallback(Context context) {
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
    CloudSyncUtil.deleteCacheFile(context, "verification.png");
  }

  @Override
  public void onCompleted(CachedFile file) {
    // Nothing is recorded on completion, because the icon is read straight from its file path.
    CloudSyncUtil.logDebug("CloudSyncAccountsUtil", "onCompleted()");
  }
}
