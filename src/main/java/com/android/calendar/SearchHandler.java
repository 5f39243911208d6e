/*
 * Message handler for the search activity: what 0 refreshes at once, while what 1 refreshes only
 * when more than two refreshes were pending and then resets the count.
 */
package com.android.calendar;

import android.os.Handler;
import android.os.Message;

/** package	 */ class SearchHandler extends Handler {
	final SearchActivity activity;

	SearchHandler(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.refreshSearch();
			break;
		case 1:
			// For example, a count of 3 refreshes and resets to 0, while a count of 2 only resets.
			if (activity.pendingRefreshCount > 2) {
				activity.refreshSearch();
			}
			activity.pendingRefreshCount = 0;
			break;
		}
	}
}
