/*
 * File-transfer listener that acts only on delete notices, removing the cached file if it still
 * exists. Start, progress, cancel and finish notices are ignored.
 */
package com.draberen.common.sync.calendar;

import com.draberen.common.sync.account.CachedFile;
import com.draberen.common.sync.http.transfer.FileListener;

class FileDeleteCallback implements FileListener {

	final NoteSyncTask task;

	FileDeleteCallback(NoteSyncTask task) {
		this.task = task;
	}

	@Override
	public void onStart(CachedFile file) {
	}

	@Override
	public void onProgress(CachedFile file) {
	}

	@Override
	public void onCancel(CachedFile file) {
	}

	@Override
	public void onDelete(CachedFile file) {
		if (file.exists()) {
			file.delete();
		}
	}

	@Override
	public void onFinish(CachedFile file) {
	}
}
