/*
 * Reads the server's version numbers and saves them for the task's context, in the order contacts,
 * calendar, notes, nodisturb. The first three are required, and a missing one throws
 * JSONException. A null or missing nodisturb is saved as an empty string.
 */
package com.draberen.common.sync.calendar;

import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.http.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取版本号的回调函数
 */
class VersionCallback implements HttpCallback {

	final CloudSyncBaseTask task;

	VersionCallback(CloudSyncBaseTask task) {
		this.task = task;
	}

	@Override
	public void onStart(String url) {

	}

	@Override
	public void onError(int errCode, String response) {
		try {
			task.parseErrorCode(response);
			// The HTTP error code is appended to the message.
			throw new Exception("get spy error" + errCode);
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public void onEnd(String response, HashMap headers)
			throws JSONException {
		JSONObject jsonRoot = new JSONObject(response);
		JSONObject data = jsonRoot.getJSONObject("data");

		String contactVersion = data.getString("contacts");
		String calendarVersion = data.getString("calendar");
		String noteVersion = data.getString("notes");
		String nodisturb = data.isNull("nodisturb") ? "" : data
				.getString("nodisturb");
		// Uses task.context, which destroy sets to null, so this has to finish before the task is
		// destroyed.
		CloudSyncUtil.saveVersions(task.context, new String[] { contactVersion,
				calendarVersion, noteVersion, nodisturb });
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
