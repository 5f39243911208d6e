/*
 * Handles the note sync list the same way as the modified-note callback. It applies "data" as a
 * partial diff and then stores the Cloud-Version response header. Errors record the code and
 * throw.
 */
package com.draberen.common.sync.calendar;

import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.http.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取所有note的同步列表的回调函数
 */
class SyncListCallback implements HttpCallback {

	final NoteSyncTask task;

	SyncListCallback(NoteSyncTask task) {
		this.task = task;
	}

	@Override
	public void onStart(String url) {

	}

	@Override
	public void onError(int errCode, String response) {
		try {
			task.parseErrorCode(response);
			throw new Exception("get all note sync list error");
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public void onEnd(String response, HashMap headers)
			throws JSONException {
		CloudSyncUtil.logDebug("NoteTask",
				">>>>>>>>>getSyncList()\n" + response
						+ "\n-------------------\n\n");
		JSONObject jsonRoot = new JSONObject(response);
		JSONObject data = jsonRoot.getJSONObject("data");
		// The header is read after the diff, so a diff failure leaves cloudVersion as it was, and
		// a missing header sets it to null.
		task.applyServerDiff(data, false);

		// 更新云端版本号
		task.cloudVersion = (String) headers.get("Cloud-Version");
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
