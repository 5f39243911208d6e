/*
 * Handles the reply to the request for the complete note list. On failure it records the server's
 * error code on the task and throws. On success it passes the "data" object to the task's
 * server-diff step, marked as a full listing.
 */
package com.draberen.common.sync.calendar;

import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.http.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class AllNoteCallback implements HttpCallback {

	final NoteSyncTask task;

	AllNoteCallback(NoteSyncTask task) {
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
			// onError declares no checked exception, so sneakyThrow is used to rethrow the
			// Exception out of the callback unchanged.
			throw sneakyThrow(e);
		}
	}

	@Override
	public void onEnd(String response, HashMap headers)
			throws JSONException {
		CloudSyncUtil.logDebug("NoteTask",
				"scanServerDiff() ALL JSON String ---> " + response);
		JSONObject jsonRoot = new JSONObject(response);

		JSONObject data = jsonRoot.getJSONObject("data");
		// Passing true marks the list as complete; the modified-list and sync-list callbacks pass
		// false.
		task.applyServerDiff(data, true);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
