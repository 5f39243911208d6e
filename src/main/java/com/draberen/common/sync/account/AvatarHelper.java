/*
 * Shows and fetches the account avatar and verification icon. The avatar is stored as avatar.png
 * in CloudSyncUtil's cloud cache directory. downloadAvatar writes it through AvatarSyncListener,
 * and loadAvatarBitmap reads it back for setAvatarBackground, which falls back to a bundled
 * default image. The account manager is fetched once and kept in a static field.
 */
package com.draberen.common.sync.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.sync.R;
import com.draberen.common.sync.http.download.FileDownloader;

import java.io.File;

public class AvatarHelper {
	/**
	 * Set on the first getAccount call; later calls return it whatever Context they pass.
	 */
	private static SmartisanAccountManager account;

	public static SmartisanAccountManager getAccount(Context context) {
		if (account == null) {
			account = SmartisanAccountManager.getInstance(context);
		}
		return account;
	}
	
	public static void setAvatarBackground(ImageView img,Context context) {
		Bitmap avatar = loadAvatarBitmap(context);
		Bitmap resolution;
		if (avatar != null) {
			avatar = CloudSyncUtil.toCircleBitmap(avatar);
		}else {
			avatar = BitmapFactory.decodeResource(context.getResources(),R.drawable.default_avatar);
			avatar = CloudSyncUtil.toCircleBitmap(avatar);
		}
		// The circular avatar is blended with a frame image before it becomes the view background.
		resolution = BitmapFactory.decodeResource(context.getResources(),R.drawable.avatar_frame);
		avatar = CloudSyncUtil.blendBitmap(avatar, resolution);
		img.setBackgroundDrawable(new BitmapDrawable(avatar));
	}

	public static Bitmap loadAvatarBitmap(Context context) {
		File avatarFile = new File(CloudSyncUtil.getCloudCacheDir(context) + "/avatar.png");
		if (!avatarFile.exists())
			return null;
		// decodeFile returns null if the file cannot be decoded, so a corrupt file also makes
		// setAvatarBackground use the default image.
		return BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
	}

	public static void downloadAvatar(Context context, String photoURL) {
		String method = "downloadAccountAvatar()";
		CloudSyncUtil.logDebug("CloudSyncAccountsUtil", method + " url=" + photoURL);
		// Unlike AccountUtil.downloadAccountAvatar, no in-progress flag is checked here, so every
		// call with a non-empty URL starts a download.
		if (!TextUtils.isEmpty(photoURL)) {
			try {
				FileDownloader downloader = new FileDownloader();
				String cachePath = CloudSyncUtil.getCloudCacheDir(context) + "/avatar.png";
				downloader.download(photoURL, cachePath, new AvatarSyncListener(context));
			} catch (Exception e0) {
				e0.printStackTrace();
			}
		}
	}

	public static void downloadVerificationIcon(Context context, String iconURL) {
		CloudSyncUtil.logDebug("CloudSyncAccountsUtil", "downloadAccountVerificationIcon()");
		FileDownloader downloader = new FileDownloader();
		String cachePath = context.getFilesDir() + "/verification.png";
		try {
			downloader.download(iconURL, cachePath, new VerificationCallback(context));
		} catch (Exception e2) {
			e2.printStackTrace();
			CloudSyncUtil.deleteCacheFile(context, "verification.png");
		}
	}

	public static File getVerificationFile(Context context) {
		File file = new File(context.getFilesDir() + "/verification.png");
		if (!file.exists())
			return null;
		return file;
	}

}
