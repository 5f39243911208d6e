/*
 * Holds process-wide bitmap decoding settings, a requested size, a sample size and a pixel format,
 * set once by init from the screen size and the VM's maximum heap. Until init runs they stay 480
 * by 800, sample size 1 and RGB_565. getBitmapFromPath decodes with the format and, on request,
 * the default sample size; calculateInSampleSize picks a power-of-two sample size from decoded
 * bounds.
 */
package tqt.weibo.cn.tqtsdk.kit.policy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

import tqt.weibo.cn.tqtsdk.kit.io.ScreenMetrics;

/**
 * 位图策略。
 */
public class BitmapPolicy {
	/**
	 * Compared with the maximum heap in bytes; below it images decode at half resolution in
	 * RGB_565.
	 */
	private static final long MAX_MEMORY_THRESHOLD = 100000000L; // 内存阈值。

	private static BitmapPolicy sBitmapPolicy = null; // 实例对象。

	// 默认宽度、高度。
	private int mDefaultReqWidth = 480;
	private int mDefaultReqHeight = 800;
	// 缺省的样本大小。
	private int mDefaultInSampleSize = 1;
	// 首选颜色编码。
	private Config mInPreferredConfig = Config.RGB_565;

	/**
	 * 获取单例对象。
	 * 
	 * @return 位图策略实例对象。
	 */
	public static synchronized BitmapPolicy getInstance() {
		// The method is synchronized, so concurrent first calls create a single instance.
		if (sBitmapPolicy == null) {
			sBitmapPolicy = new BitmapPolicy();
		}
		return sBitmapPolicy;
	}

	/**
	 * 初始化。
	 * 
	 * @param context 应用程序-全局信息接口。
	 */
	public void init(Context context) {
		mDefaultReqWidth = ScreenMetrics.getScreenWidth(context);
		mDefaultReqHeight = ScreenMetrics.getScreenHeight(context);

		// Measures the largest heap the VM may grow to, not the memory currently free.
		if (Runtime.getRuntime().maxMemory() < MAX_MEMORY_THRESHOLD) {
			mDefaultInSampleSize = 2; // 如果可用内存小于100M，则降低图片分辨率显示。
			mInPreferredConfig = Config.RGB_565;
		}
		else {
			mInPreferredConfig = Config.ARGB_8888; // 可以改善图片质量。
		}
	}

	/**
	 * 获取缺省的样本大小。
	 */
	public int getDefaultInSampleSize() {
		return mDefaultInSampleSize;
	}

	/**
	 * 获取默认高度。
	 */
	public int getDefaultReqHeight() {
		return mDefaultReqHeight;
	}

	/**
	 * 获取默认宽度。
	 */
	public int getDefaultReqWidth() {
		return mDefaultReqWidth;
	}

	/**
	 * 获取首选颜色编码。
	 */
	public Config getInPreferredConfig() {
		return mInPreferredConfig;
	}

	/**
	 * 压缩图片的尺寸。
	 * 
	 * @param options 位图属性。
	 * @param reqWidth 需要的宽度。
	 * @param reqHeight 需要的高度。
	 * @return 样本大小。
	 */
	public int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		if ((height > reqHeight) || (width > reqWidth)) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Doubles while both halved sides still exceed the request, so the result keeps both
			// sides at least the requested size: a 4000 by 3000 image with request 1000 by 750
			// gives 2, since 2000/2 is not above 1000.
			while (((halfHeight / inSampleSize) > reqHeight) && ((halfWidth / inSampleSize) > reqWidth)) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * 根据图片路径获取位图。
	 * 
	 * @param path 要获取的图片路径。
	 * @param maybeLowResolution 是否可能低分辨率显示，如果是true，则显示为低分辨率图片。
	 * @return 返回位图对象，发生异常情况返回null。
	 */
	public Bitmap getBitmapFromPath(String path, boolean maybeLowResolution) {
		Bitmap bitmap = null;
		if (path != null) {
			// 先获取原始图片信息。
			Options options = new Options();
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = mInPreferredConfig;
			options.inPurgeable = true;
			options.inInputShareable = true;
			// With inJustDecodeBounds this pass only fills the bounds into options and allocates
			// no pixels.
			BitmapFactory.decodeFile(path, options);

			if (maybeLowResolution) {
				options.inSampleSize = getDefaultInSampleSize();
			}
			options.inJustDecodeBounds = false;
			// Returns null when the file cannot be decoded.
			bitmap = BitmapFactory.decodeFile(path, options); // 读取到内存。
		}
		return bitmap;
	}
}
