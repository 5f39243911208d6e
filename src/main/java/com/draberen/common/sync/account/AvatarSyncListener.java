/*
 * Download callbacks for AvatarHelper.downloadAvatar. On error it deletes any partial avatar file
 * and passes an empty string as the photo URI. On completion it stores CloudSyncUtil.md5Hex of the
 * downloaded bytes as the URI. Other events are ignored.
 */
package com.draberen.common.sync.account;

import android.content.Context;

import com.draberen.common.sync.http.download.FileListener;

final class AvatarSyncListener implements FileListener {

	final Context context;

	AvatarSyncListener(Context context) {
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
		if (file.exists()) {
			file.delete();
		}
		AvatarHelper.getAccount(context).updatePhotoUri("");
	}

	@Override
	public void onCompleted(CachedFile file) {
		CloudSyncUtil.logDebug("CloudSyncAccountsUtil", "onCompleted()");
		AvatarHelper.getAccount(context).updatePhotoUri(CloudSyncUtil.md5Hex(file.readBytes()));
	}
}
