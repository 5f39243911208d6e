/*
 * Turns a string into a hex string by rearranging the bits of its UTF-8 bytes in 8-byte blocks by
 * KitConstants.PERMUTATION_TABLE. decode parses the hex and runs the same rearrangement again, so
 * a round trip restores the text only when applying the table twice puts every bit back. Null or
 * empty input is returned unchanged; any failure yields null.
 */
package tqt.weibo.cn.tqtsdk.kit.io;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import tqt.weibo.cn.tqtsdk.kit.constants.KitConstants;

/**
 * 数据流排列编码器。
 */
public class PermutationCodec {
	/**
	 * 数据流排列。
	 * 
	 * @param src 输入数据流。
	 * @param permutation 置换位置定义。
	 * @param dst 输出数据流。
	 * @throws IOException
	 */
	public static final void permute(byte[] src, byte[] permutation, BufferedOutputStream dst) throws IOException {
		// Each pass handles one 8-byte block, so a 10-byte input yields 16 output bytes.
		for (int i = 0; i < src.length; i += 8) {
			byte bres = 0;
			for (int j = 0; j < 64; j++) {
				// Output bit j comes from source bit 63 - entry, counted from the top bit of the
				// block: an entry of 63 picks the top bit of the block's first byte, an entry of 0
				// the lowest bit of its eighth byte.
				int p0 = (permutation[(63 - j)]);
				int q0 = 63 - p0;
				int q1 = q0 / 8;

				int k = i + q1;
				byte bv = 0;
				// Bits past the end of the source read as zero.
				if (k <= src.length - 1) {
					byte bx = src[k];

					int q2 = q0 % 8;
					bv = (byte) ((bx >> (7 - q2)) & 0x1);
				}

				int j1 = j % 8;
				bres = (byte) (bres | (bv << (7 - j1)));

				// A byte is written after every eighth bit, so each block emits exactly 8 bytes.
				if (j % 8 == 7) {
					dst.write(bres);
					bres = 0;
				}
			}
		}
	}

	/**
	 * 数据流排列编码。
	 * 
	 * @param src 要编码的字符串。
	 * @return 编码后的字符串。
	 */
	public static String encode(String src) {
		String str = src;
		if (!TextUtils.isEmpty(src)) {
			try {
				byte[] dat = src.getBytes("utf8");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				BufferedOutputStream bos = new BufferedOutputStream(baos);
				permute(dat, KitConstants.PERMUTATION_TABLE, bos);
				bos.flush();
				byte[] result = baos.toByteArray();

				baos.close();
				bos.close();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < result.length; i++) {
					String v = Integer.toHexString(((int) result[i]) & 0xff);
					if (v.length() == 1) {
						sb.append('0');
					}
					sb.append(v);
				}
				str = sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
				str = null;
			}
		}
		return str;
	}

	/**
	 * 数据流排列解码。
	 * 
	 * @param src 要解码的字符串。
	 * @return 解码后的字符串。
	 */
	public static String decode(String src) {
		String str = src;
		if (!TextUtils.isEmpty(src)) {
			try {
				byte[] dat = new byte[src.length() / 2];
				for (int i = 0; i < src.length(); i += 2) {
					// An odd-length or non-hex string throws here, and null is returned.
					String s = src.substring(i, i + 2);
					dat[i / 2] = (byte) (Integer.parseInt(s, 16) & 0xff);
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				BufferedOutputStream bos = new BufferedOutputStream(baos);
				permute(dat, KitConstants.PERMUTATION_TABLE, bos);
				bos.flush();
				byte[] result = baos.toByteArray();

				baos.close();
				bos.close();
				baos = new ByteArrayOutputStream();
				for (byte b : result) {
					// Dropping zero bytes removes the last block's padding, and also any zero byte
					// that was in the text.
					if (b != 0) {
						baos.write(b);
					}
				}
				result = baos.toByteArray();
				str = new String(result, "utf8");
			} catch (Exception e) {
				e.printStackTrace();
				str = null;
			}
		}
		return str;
	}
}
