/*
 * Copies an input stream to an output stream with optional skip, byte limit, cancellation and
 * progress, and builds readBytes and closeAll on top. copyStream skips first, then reads into one
 * buffer and writes in a loop, ending with one final status: 200 on success, -7 on cancel, -3 on
 * read timeout, -1 on other read errors, -5 on write errors, -6 on skip failure or out of memory.
 * readBytes keeps the collected bytes only when that status is 200.
 */
package tqt.weibo.cn.tqtsdk.kit.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

/**
 * 输入、输出流工具类。
 */
public final class StreamUtils {
	// 缺省从不取消。
	private static CancelChecker sDefaultCancelChecker = new CancelChecker() {
		@Override
		public boolean isCanceled() {
			return false;
		}
	};
	// 缺省忽略所有状态。
	private static StatusListener sDefaultStatusListener = new StatusListener() {
		@Override
		public void onStatus(int code) {
		}

		@Override
		public void onProgress(int progress) {
		}
	};

	/**
	 * 一次性关闭多个输入流。
	 * 
	 * @param closeables 要关闭的输入流。
	 */
	public static void closeAll(InputStream... closeables) {
		// Null streams are skipped and a close failure is only printed, so the remaining streams
		// are still closed.
		if (closeables != null) {
			for (InputStream closeable : closeables) {
				if (closeable != null) {
					try {
						closeable.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 一次性关闭多个输出流。
	 * 
	 * @param closeables 要关闭的输出流。
	 */
	public static void closeAll(OutputStream... closeables) {
		if (closeables != null) {
			for (OutputStream closeable : closeables) {
				if (closeable != null) {
					try {
						closeable.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 将输入流转换为字节数组。
	 * 
	 * @param in 输入流。
	 * @param listener 读取进度监听器。
	 * @return 转换后的字节数组。
	 */
	public static byte[] readBytes(InputStream in, ProgressListener listener) {
		return readBytes(in, null, null, listener);
	}

	/**
	 * 将输入流转换为字节数组。
	 * 
	 * @param in 输入流。
	 * @param skip 读取输入流时跳过的字节数。
	 * @param limit 读取输入流的最大字节数。
	 * @param listener 读取进度监听器。
	 * @return 转换后的字节数组。
	 */
	public static byte[] readBytes(InputStream in, Long skip, Long limit, ProgressListener listener) {
		final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// A one-element array lets the listener set the result; it stays empty unless the copy
		// ends with 200, so a failed read returns an empty array, not null.
		final byte[][] result = { new byte[0] };
		copyStream(in, outStream, 10240, skip, limit, null, new SimpleStatusListener() {
			@Override
			public void onStatus(int code) {
				if (code == 200) {
					result[0] = outStream.toByteArray();
				}
			}
			@Override
			public void onProgress(int progress) {
				if (listener != null) {
					listener.onProgress(progress);
				}
			}
		}, null, null, null);
		// Only the in-memory buffer is closed; the input stream stays open for the caller.
		closeAll(outStream);
		return result[0];
	}

	/**
	 * 将输入流（<code>in</code>）里的数据拷贝到输出流（<code>out</code>）中。
	 * 
	 * @param in 输入流。
	 * @param out 输出流。
	 * @param bufferSize 缓冲区大小。
	 * @param skip 拷贝时要跳过的字节数。
	 * @param limit 最多可以拷贝的字节数。
	 * @param canceled 取消检查器，用以检查操作是否被取消。
	 * @param listener 状态监听器。
	 * @param fullFlush 为<code>true</code>时缓冲区大小为1，只拷贝一次。
	 * @param transferred 初始传输的字节数。
	 * @param transferSize 传输的总字节数，用于计算传输进度。
	 * @return 成功执行返回<code>true</code>，否则返回<code>false</code>。
	 */
	public static boolean copyStream(InputStream in, OutputStream out, int bufferSize, Long skip, Long limit,
			CancelChecker canceled, StatusListener listener, Boolean fullFlush, Long transferred, Long transferSize) {
		if (skip == null) {
			skip = 0L;
		}
		if (canceled == null) {
			canceled = sDefaultCancelChecker;
		}
		if (listener == null) {
			listener = sDefaultStatusListener;
		}
		if (fullFlush == null) {
			fullFlush = false;
		}
		if (fullFlush) {
			bufferSize = 1;
		}
		if (transferred == null) {
			transferred = 0L;
		}
		boolean result = false;
		try {
			long remaining = skip;
			while (remaining > 0) {
				// skip may return 0 before the end, so one byte is read to tell the cases apart:
				// end of stream stops skipping, otherwise that byte counts as skipped.
				long n = in.skip(remaining);
				if (n <= 0) {
					if (in.read() == -1) {
						break;
					}
					n = 1;
				}
				remaining -= n;
			}
		} catch (IOException e) {
			listener.onStatus(-6);
			e.printStackTrace();
			return result;
		}
		byte[] buffer = new byte[bufferSize];
		int lastProgress = 0;
		while (true) {
			boolean done = true;
			boolean aborted = false;
			if (canceled.isCanceled()) {
				// 取消操作。
				aborted = true;
			} else {
				int bytn = 0;
				try {
					bytn = in.read(buffer);
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					listener.onStatus(-3);
					break;
				} catch (IOException e) {
					e.printStackTrace();
					listener.onStatus(-1);
					break;
				}
				try {
					if (bytn == -1) {
						out.flush();
					} else if ((limit != null) && (transferred + bytn > limit)) {
						out.write(buffer, 0, (int) (limit - transferred));
					} else {
						done = false;
						transferred += bytn;
						out.write(buffer, 0, bytn);
					}
				} catch (IOException e) {
					listener.onStatus(-5);
					break;
				} catch (OutOfMemoryError e) {
					listener.onStatus(-6);
					break;
				}
				// 未读完且未达到上限时，报告进度并继续拷贝。
				if (!done && !fullFlush && ((limit == null) || (transferred < limit))) {
					if (transferSize != null) {
						// With transferSize 1000, 250 bytes reports 25, while 260 only updates
						// lastProgress since 26 is not a multiple of 5. Without transferSize only
						// the final 100 is reported.
						int progress = (int) ((100 * transferred) / transferSize);
						if ((lastProgress >= 0) && (lastProgress != progress)) {
							if (progress % 5 == 0) {
								listener.onProgress(progress);
							}
							lastProgress = progress;
						}
					}
					continue;
				}
			}
			if (aborted) {
				listener.onStatus(-7);
				break;
			}
			// End of input, reaching the limit and the single fullFlush write all count as
			// success.
			result = true;
			listener.onProgress(100);
			listener.onStatus(200);
			break;
		}
		return result;
	}
}
