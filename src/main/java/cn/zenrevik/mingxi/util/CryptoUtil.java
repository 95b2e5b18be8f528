/*
 * Stateless static helper; its result depends only on its arguments.
 */
package cn.zenrevik.mingxi.util;

/**
 * The request encoding of the content servers. The first len bytes are XORed with the repeating
 * key, so applying encrypt again gives the plain text back.
 */
public class CryptoUtil {

	/**
	 * Returns a new array of len bytes; data itself is left as it is.
	 */
	public static byte[] encrypt(byte[] data, int len, byte[] key, int keyLength) {
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++) {
			// With a 3-byte key, byte 4 uses key[1], since 4 % 3 is 1. len must not exceed
			// data.length.
			out[i] = (byte) (data[i] ^ key[i % keyLength]);
		}
		return out;
	}
}
