package cn.zenrevik.mingxi.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class IoUtils {

	// declare the max length of buffer length of byte array.
	public static final int MAX_BUFFER_BYTES = 2048;

	public IoUtils() {
	}

	/**
	 * find the index position where the byte array elements target appears
	 * first
	 * 
	 * @param source
	 *            : input byte array
	 * @param fromIndex
	 *            : begin position to find
	 * @param target
	 *            : the special byte array elements to find
	 * @return: the position where src[fromIndex] = target[0], it's shown that
	 *          the source array contains target array elements, otherwise -1
	 *          means source array donot contain target array elements.
	 */
	public static int indexOf(final byte[] source, final int fromIndex,
			final byte[] target) {
		// fromIndex must not be negative. A negative start is not rejected, and the loop then
		// reads below index 0 and throws ArrayIndexOutOfBoundsException.
		if (source == null || target == null) {
			throw new NullPointerException(
					"source or target array is null!");
		}

		int curIdx = fromIndex;
		int maxIdx = source.length;
		int targetLen = target.length;
		// An empty target matches at fromIndex itself whenever fromIndex < source.length.
		if (curIdx >= maxIdx || (maxIdx - curIdx) < targetLen) {
			return -1;
		}

		// The last possible start is length - targetLen. For a 5-byte source and a 2-byte target,
		// starts 0 to 3 are tried.
		for (int i = curIdx; i <= (maxIdx - targetLen); ++i) {
			int j = 0;
			for (; j < targetLen; ++j) {
				if (source[i + j] != target[j]) {
					break;
				}
			}
			// j reaches targetLen only when no byte mismatched.
			if (j == targetLen) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * convert byte array to a int value. it only can read first four bytes.
	 * 
	 * @param bytes
	 *            : input number represented byte array
	 * @param bigEndian
	 *            : sign whether the bytes is big endian. if true, the first
	 *            byte is the most significant one, otherwise the last one is.
	 * @return: the int value the byte array represent
	 * @throw {@link IllegalArgumentException} if bytes is null or empty.
	 */
	public static int bytesToInt(byte[] bytes, boolean bigEndian) {
		// The cast keeps only the low 32 bits. {0xFF,0xFF,0xFF,0xFF} gives 4294967295L, which
		// becomes -1 as an int.
		return (int) bytesToLong(bytes, 4, bigEndian);
	}

	/**
	 * convert byte array to long value, pay attention to: the max bytes length
	 * we can read is 8.
	 * 
	 * @param bytes
	 *            : input number represented byte array
	 * @param count
	 *            : the number of total bytes to read.
	 * @param bigEndian
	 *            : sign whether the bytes is big endian. if true, the first
	 *            byte is the most significant one, otherwise the last one is.
	 * @return: the long value the byte array represent
	 * @throw {@link IllegalArgumentException} if bytes is null or empty.
	 */
	public static long bytesToLong(byte[] bytes, int count, boolean bigEndian) {
		if (bytes == null || bytes.length == 0) {
			throw new IllegalArgumentException(
					"byte array is null or empty!");
		}

		long value = 0;
		// count is clamped to the array length. With more than 8 bytes, the first bytes read are
		// shifted out of the long. A negative count skips both loops and returns 0.
		count = Math.min(count, bytes.length);
		if (bigEndian) {
			for (int j = 0; j < count; ++j) {
				value <<= 8;
				// The & 0xFF stops sign extension; without it, byte 0x80 would be ORed in as
				// 0xFFFFFFFFFFFFFF80. For example, {0x01, 0x02} gives 258 big-endian and 513
				// little-endian.
				value |= (bytes[j] & 0xFF);
			}
		} else {
			// Reads from the last counted byte down, so the byte at index 0 ends up least
			// significant.
			for (int j = count - 1; j >= 0; --j) {
				value <<= 8;
				value |= (bytes[j] & 0xFF);
			}
		}

		return value;
	}

	public static String readStream(InputStream in, String encode) {
		BufferedReader br = null;
		try {
			// An unknown encoding name returns an empty string.
			br = new BufferedReader(new InputStreamReader(in, encode));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return "";
		}
		StringBuilder builder = new StringBuilder();
		String line;
		try {
			while ((line = br.readLine()) != null) {
				// Every line gets "\n" appended, so the result always ends with a newline and
				// "\r\n" line ends become "\n". After an IOException, null is returned.
				builder.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				// The caller's stream is closed here whether or not reading failed.
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return builder.toString();
	}
	
	public static boolean renameFile(String oldName, String newName) {
		File oldFile = new File(oldName);
		File newFile = new File(newName);
		// File.renameTo reports failure by returning false rather than by throwing.
		return oldFile.renameTo(newFile);
	}

}
