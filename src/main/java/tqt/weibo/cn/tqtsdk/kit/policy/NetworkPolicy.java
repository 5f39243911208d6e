/*
 * Gives process-wide numbers for network work: a copy buffer size chosen on each call from heap
 * size and Wi-Fi state, and thread counts set once by init from the CPU count and heap. Before
 * init all three thread counts are 1.
 */
package tqt.weibo.cn.tqtsdk.kit.policy;

import android.content.Context;

import tqt.weibo.cn.tqtsdk.kit.io.NetworkUtils;

/**
 * 网络策略。
 */
public class NetworkPolicy {
	private static final int SMALL_BUFFER_SIZE = 1024 * 10;
	private static final int LARGE_BUFFER_SIZE = SMALL_BUFFER_SIZE * 10;

	private static final long MAX_MEMORY_THRESHOLD = 100000000L; // 内存阈值。

	private static NetworkPolicy sNetworkPolicy = null; // 实例对象。

	// 最大处理线程数。
	private int mMaxProcessors = 1;
	// 可用的处理线程数。
	private int mAvailableProcessors = 1;
	// 缺省的处理线程数。
	private int mDefaultProcessors = 1;

	/**
	 * 获取单例对象。
	 * 
	 * @return 网络策略实例对象。
	 */
	public static synchronized NetworkPolicy getInstance() {
		if (sNetworkPolicy == null) {
			sNetworkPolicy = new NetworkPolicy();
		}
		return sNetworkPolicy;
	}

	/**
	 * 初始化。
	 * 
	 * @param context 应用程序-全局信息接口。
	 */
	public void init(Context context) {
		mAvailableProcessors = Runtime.getRuntime().availableProcessors();
		// Default threads stay 1 unless the heap is below the threshold and there is more than one
		// CPU, then half the CPUs rounded down: 4 give 2, 3 give 1. The maximum is always twice
		// the CPU count.
		if (Runtime.getRuntime().maxMemory() < MAX_MEMORY_THRESHOLD) {
			if (mAvailableProcessors > 1) {
				mDefaultProcessors = mAvailableProcessors / 2;
			}
		}
		if (mAvailableProcessors < 0) {
			mAvailableProcessors = 1;
		}
		if (mDefaultProcessors < 0) {
			mDefaultProcessors = 1;
		}
		mMaxProcessors = mAvailableProcessors * 2;
	}

	/**
	 * 获取缓冲大小。
	 * 
	 * @param context 应用程序-全局信息接口。
	 * @return 缓冲大小。
	 */
	public int getBufferSize(Context context) {
		int size = SMALL_BUFFER_SIZE;
		// 10,240 bytes normally; 102,400 only when the heap reaches the threshold and Wi-Fi is
		// connected.
		if ((Runtime.getRuntime().maxMemory() >= MAX_MEMORY_THRESHOLD) && NetworkUtils.isWifiConnected(context)) {
			size = LARGE_BUFFER_SIZE;
		}
		return size;
	}

	/**
	 * 获取缺省的处理线程数。
	 */
	public int getDefaultProcessors() {
		return mDefaultProcessors;
	}

	/**
	 * 获取可用的处理线程数。
	 */
	public int getAvailableProcessors() {
		return mAvailableProcessors;
	}

	/**
	 * 获取最大处理线程数。
	 */
	public int getMaxProcessors() {
		return mMaxProcessors;
	}
}
