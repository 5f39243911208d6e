/*
 * Parses the reply of the full event fetch: a non-null event object under data goes to
 * applyEventResponse, and only after that is Cloud-Version stored, so a JSONException while
 * applying keeps the old cloudVersion. A failed request has parseErrorCode read the body and then
 * throws.
 */
package com.draberen.common.sync.calendar;

import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.http.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's events for the full pass of a first sync; they are compared with local edits
 * (normal false).
 */
class EventFetchCallback implements HttpCallback {

	final CalendarTask task;

	EventFetchCallback(CalendarTask task) {
		this.task = task;
	}

	@Override
	public void onStart(String url) {

	}

	@Override
	public void onError(int errCode, String response) {
		try {
			task.parseErrorCode(response);
			throw new Exception("get event list error");
		} catch (Exception e) {
			// sneakyThrow carries the checked Exception out of onError, which declares none; it
			// always throws.
			throw sneakyThrow(e);
		}
	}

	@Override
	public void onEnd(String response, HashMap headers)
			throws JSONException {
		CloudSyncUtil.logDebug("CalendarTask", "EventFetchCallback ---> " + response);
		JSONObject data = new JSONObject(response).getJSONObject("data");
		if (!data.isNull("event")) {
			task.applyEventResponse(data.getJSONObject("event"), false);
		}
		// 更新云端版本号
		task.cloudVersion = (String) headers.get("Cloud-Version");
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
