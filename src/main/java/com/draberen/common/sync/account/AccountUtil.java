/*
 * Static helpers for account data: they start avatar and verification-icon downloads into fixed
 * file names, look up the saved icon, and read or write an app password in shared preferences.
 * Avatar downloads are serialised by the downloadingAvatar flag, which this class sets and
 * AccountAvatarSyncListener clears when the download ends.
 */
package com.draberen.common.sync.account;

import android.content.Context;
import android.text.TextUtils;

import com.draberen.common.sync.http.download.FileDownloader;

import java.io.File;

public class AccountUtil {
	/**
	 * True from the start of an avatar download until its listener reports completion or error, or
	 * until the download call throws. While it is set, new avatar requests are ignored.
	 */
	static boolean downloadingAvatar = false;
	
	/**
	 * 下载头像
	 */
	 public static void downloadAccountAvatar(Context context, String photoURL) {
	      String method = "downloadAccountAvatar()";
	      CloudSyncUtil.logDebug("CloudSyncAccountsUtil", method + " url=" + photoURL + "sDownloadingAvatar = " + downloadingAvatar);
	    
	      if(!TextUtils.isEmpty(photoURL) && (!downloadingAvatar)){
	        try {
	          downloadingAvatar = true;
	          FileDownloader downloader = new FileDownloader();
	          String cachePath = CloudSyncUtil.getCloudCacheDir(context) + "/avatar.png";
	          downloader.download(photoURL, cachePath, new AccountAvatarSyncListener(context));
	        }
	        catch (Exception e0) {
	          // Clears the flag because no listener will run for a download that failed to start.
	          downloadingAvatar = false;
	          e0.printStackTrace();
	        }
	      }
	      
	}
	
	 /**
	 * 下载验证图标
	 */
	public static void downloadVerificationIcon(Context context, String iconURL) {
	    CloudSyncUtil.logDebug("CloudSyncAccountsUtil", "downloadAccountVerificationIcon()");
	    FileDownloader downloader = new FileDownloader();
	    String cachePath = context.getFilesDir() + "/verification.png";
	    try {
	      downloader.download(iconURL, cachePath, new VerificationSyncListener(context));
	    }
	    catch (Exception e2) {
	      e2.printStackTrace();
	      CloudSyncUtil.deleteCacheFile(context, "verification.png");
	    }
	  }
	
	 public static File getVerificationFile(Context context) {
		    File file = new File(context.getFilesDir() + "/verification.png");
		    if(!file.exists())
		    	return null;
			return file;
	  }
	
		public static boolean hasAppPassword(Context context){
			String password = context
					.getSharedPreferences("com_draberen_notes", Context.MODE_PRIVATE)
					.getString("prefs_key_app_password", "");
			// A stored empty string counts as no password, the same as a missing key.
			return !TextUtils.isEmpty(password);
		}
		public static void setAppPassword(Context context, String password){
			context.getSharedPreferences("com_draberen_notes", Context.MODE_PRIVATE)
			.edit().putString("prefs_key_app_password",password).commit();
		}
}
