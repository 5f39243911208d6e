/*
 * Parses the server's list of modified notes and passes its "data" object to the task's diff step
 * as a partial list. It then stores the Cloud-Version response header on the task. Errors record
 * the code and throw.
 */
package com.draberen.common.sync.calendar;

import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.http.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取修改过的note同步列表的回调函数
 */
class ModifiedNoteCallback implements HttpCallback {

	final NoteSyncTask task;

	ModifiedNoteCallback(NoteSyncTask task) {
		this.task = task;
	}

	@Override
	public void onStart(String url) {

	}

	@Override
	public void onError(int errCode, String response) {
		try {
			task.parseErrorCode(response);
			throw new Exception("get modified note sync list error");
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public void onEnd(String response, HashMap headers)
			throws JSONException {
		CloudSyncUtil.logDebug("NoteTask",
				"scanServerDiff() JSON String ---> " + response);
		JSONObject jsonRoot = new JSONObject(response);

		JSONObject data = jsonRoot.getJSONObject("data");
		// The header is read only after the diff is applied, so a diff failure leaves cloudVersion
		// unchanged. A missing header sets it to null.
		task.applyServerDiff(data, false);

		// 更新云端版本号
		task.cloudVersion = (String) headers.get("Cloud-Version");
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
