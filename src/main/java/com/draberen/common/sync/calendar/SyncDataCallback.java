/*
 * Passes the "data" object of a sync-data response to the task's collectMissingImages step.
 */
package com.draberen.common.sync.calendar;

import com.draberen.common.sync.http.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class SyncDataCallback implements HttpCallback {

	final NoteSyncTask task;

	SyncDataCallback(NoteSyncTask task) {
		this.task = task;
	}

	@Override
	public void onStart(String url) {

	}

	@Override
	public void onEnd(String response, HashMap headers)
			throws JSONException {
		JSONObject jsonRoot = new JSONObject(response);

		JSONObject data = jsonRoot.getJSONObject("data");
		task.collectMissingImages(data);
	}

	@Override
	public void onError(int errCode, String response) {
		// Unlike the other callbacks, this only records the code and throws nothing, so the
		// failure shows only in the task's errorCode.
		task.parseErrorCode(response);
	}

}
