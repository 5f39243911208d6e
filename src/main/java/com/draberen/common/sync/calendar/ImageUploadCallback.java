/*
 * Callback for an image upload. A success needs no handling. A failure stores the server's error
 * code on the task and throws an undeclared exception out of the callback.
 */
package com.draberen.common.sync.calendar;

import com.draberen.common.sync.http.HttpCallback;

import java.util.HashMap;

/**
 * 上传图片到服务器的回调方法
 */
class ImageUploadCallback implements HttpCallback {

	final NoteSyncTask task;

	ImageUploadCallback(NoteSyncTask task) {
		this.task = task;
	}

	@Override
	public void onStart(String url) {

	}

	@Override
	public void onError(int errCode, String response) {
		try {
			task.parseErrorCode(response);
			throw new Exception("upload image error");
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public void onEnd(String response, HashMap headers) {
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
