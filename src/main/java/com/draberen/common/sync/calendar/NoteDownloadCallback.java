/*
 * Turns one downloaded note into a change for the sync task. The "data" object is parsed into a
 * CloudNote, which takes the sync id, operation and force flag of the requested note. If the task
 * accepts the change, the note's image changes are collected, and an add is also queued for batch
 * insert.
 */
package com.draberen.common.sync.calendar;

import android.text.TextUtils;

import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.cloudnote.CloudNote;
import com.draberen.common.sync.http.HttpCallback;

import java.util.HashMap;

import org.json.JSONObject;

class NoteDownloadCallback implements HttpCallback {

	final NoteSyncTask task;
	final CloudNote note;

	NoteDownloadCallback(NoteSyncTask task, CloudNote note) {
		this.task = task;
		this.note = note;
	}

	@Override
	public void onStart(String url) {

	}

	@Override
	public void onError(int errCode, String response) {
		try {
			task.parseErrorCode(response);
			throw new Exception("download note error");
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public void onEnd(String response, HashMap headers) {
		CloudSyncUtil.logDebug("NoteTask",
				">>>>>>>>>downloadNoteDiff()\n" + response
						+ "\n-------------------\n\n");
		try {
			JSONObject jsonRoot = new JSONObject(response);
			JSONObject data = jsonRoot.getJSONObject("data");
			try {
				CloudNote cloudNote = CloudNote.fromJson(data);
				// An is_background of "1" sets deleteTime to "0"; any other value keeps the parsed
				// deleteTime.
				if (!data.isNull("is_background")
						&& TextUtils.equals(data.getString("is_background"),
								"1")) {
					cloudNote.deleteTime = "0";
				}
				// These three fields come from the requested note and override whatever fromJson
				// parsed.
				cloudNote.syncId = note.syncId;
				cloudNote.operation = note.operation;
				cloudNote.forceUpdate = note.forceUpdate;
				if (task.addNoteChange(cloudNote)) {
					task.collectImageChanges(cloudNote);
					if (cloudNote.operation.equals(SyncOperation.ADD)) {
						// The length of the whole response is passed along with the note.
						task.batchInsertNotes(cloudNote, response.length(), false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Inner failures are replaced by a generic message, keeping only the printed stack
				// trace. A missing "data" object fails in the outer block and keeps its own
				// JSONException.
				throw new Exception("note net parse error");
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
