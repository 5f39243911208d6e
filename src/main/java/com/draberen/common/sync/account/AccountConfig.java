/*
 * Holds the account type name, which applyNotesAccount can replace at runtime, and the
 * external-storage directory for note image attachments.
 */
package com.draberen.common.sync.account;

import android.os.Environment;

public class AccountConfig {
	public static String accountName = "com.draberen.account";
	public static final String imageAttachDir = Environment
			.getExternalStorageDirectory().getPath()
			+ "/smartisan/notes/image_attch/";
}
