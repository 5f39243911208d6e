/*
 * Parses the reply to the upload: calendar results are applied before event results, each only if
 * present and not null under data, then Cloud-Version is stored, so a JSONException part way keeps
 * the previous cloudVersion. On failure parseErrorCode reads the body and an exception is thrown.
 */
package com.draberen.common.sync.calendar;

import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.http.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to the upload of local calendars and events: the sync ids the server gave them, and
 * its own changes (normal true).
 */
class EventUploadCallback implements HttpCallback {

	final CalendarTask task;

	EventUploadCallback(CalendarTask task) {
		this.task = task;
	}

	@Override
	public void onStart(String url) {

	}

	@Override
	public void onError(int errCode, String response) {
		try {
			task.parseErrorCode(response);
			throw new Exception("upload calendar and event error");
		} catch (Exception e) {
			// The checked Exception escapes onError, which declares none, by way of sneakyThrow;
			// the call never returns.
			throw sneakyThrow(e);
		}
	}

	@Override
	public void onEnd(String response, HashMap headers)
			throws JSONException {
		CloudSyncUtil.logDebug("CalendarTask", "EventUploadCallback ---> " + response);
		JSONObject data = new JSONObject(response).getJSONObject("data");
		if (!data.isNull("calendar")) {
			task.applyCalendarResponse(data.getJSONObject("calendar"), true);
		}
		if (!data.isNull("event")) {
			task.applyEventResponse(data.getJSONObject("event"), true);
		}
		// 更新云端版本号
		task.cloudVersion = (String) headers.get("Cloud-Version");
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
