/*
 * Content URIs for the sync log: the provider's matcher accepts CONTENT_URI, and new row ids are
 * appended to ITEM_CONTENT_URI.
 */
package com.draberen.common.sync.db;

import android.net.Uri;
import android.provider.BaseColumns;

public final class LogContract implements BaseColumns{
	public static final Uri CONTENT_URI = Uri.parse("content://com.draberen.common.sync/log");
	public static final Uri ITEM_CONTENT_URI = Uri.parse("content://com.draberen.common.sync/log/");
}
