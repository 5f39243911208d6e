/*
 * Processes the reply to a note upload. From "data" it passes "note" to the created-note step,
 * "note-extra" to the created-position step and "notefolder" to the folder step, in that order. If
 * one object is missing, a JSONException is thrown and the later steps do not run.
 */
package com.draberen.common.sync.calendar;

import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.http.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传note文本的回调方法
 */
class NoteUploadCallback implements HttpCallback {

	final NoteSyncTask task;

	NoteUploadCallback(NoteSyncTask task) {
		this.task = task;
	}

	@Override
	public void onStart(String url) {

	}

	@Override
	public void onError(int errCode, String response) {
		try {
			// The code is recorded on the task before the exception ends the upload.
			task.parseErrorCode(response);
			throw new Exception("upload note error");
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public void onEnd(String response, HashMap headers)
			throws JSONException {
		CloudSyncUtil.logDebug("NoteTask",
				">>>>>>>>>uploadNote()----onEnd() \n" + response
						+ "\n-------------------\n\n");

		JSONObject jsonRoot = new JSONObject(response);
		task.applyCreatedNotes(jsonRoot.getJSONObject("data").getJSONObject("note"));
		task.applyCreatedPositions(jsonRoot.getJSONObject("data").getJSONObject(
				"note-extra"));
		task.applyFolderDiff(
				jsonRoot.getJSONObject("data").getJSONObject("notefolder"), false);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
