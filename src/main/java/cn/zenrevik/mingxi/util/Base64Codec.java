/*
 * Builds the standard Base64 alphabet and a reverse lookup table in static initializers, then
 * turns a byte array into a padded Base64 char array. encodeWithKey can first XOR the input with a
 * repeating key made from the key string's bytes, and this changes the caller's array. encode
 * skips that step by passing a null key. The output length is always a multiple of four.
 */
package cn.zenrevik.mingxi.util;

/**
 * 将二进制值转化为Base64模式编码.
 */
public final class Base64Codec {

    public static final String KEY = "mobile";
    
    /**
     * 编码字符表
     */
    private static char[] ENCODE_TABLE;

    static {
        // Filled in the order A–Z, a–z, 0–9, '+', '/', so j covers indexes 0 to 63 and ends at 64.
        ENCODE_TABLE = new char[64];
        int j = 0;
        for (char c = 'A'; c <= 'Z'; c++, j++) {
            ENCODE_TABLE[j] = c;
        }
        for (char c = 'a'; c <= 'z'; c++, j++) {
            ENCODE_TABLE[j] = c;
        }
        for (char c = '0'; c <= '9'; c++, j++) {
            ENCODE_TABLE[j] = c;
        }
        ENCODE_TABLE[j++] = '+';
        ENCODE_TABLE[j++] = '/';
    }

    /**
     * 解码字符表
     */
    private static byte[] DECODE_TABLE;

    static {
        // Indexed by character code over the 128 ASCII values; any entry that is not an alphabet
        // character keeps 0xFF, which reads as -1 as a byte.
        DECODE_TABLE = new byte[128];
        for (int i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = (byte) 0xFF;
        }
        for (int i = 0; i < 64; i++) {
            DECODE_TABLE[ENCODE_TABLE[i]] = (byte) i;
        }
    }

    /**
     * With a null key the input array is encoded as it stands and is left unmodified.
     */
    public static char[] encode(byte[] bin, final int len) {
        return encodeWithKey(bin, len, null);
    }
    
    /**
     * 二进制转化为 Base64 编码
     * 
     * @param bin
     *            二进制数组
     * @param len
     *            需要编码的数组长度
     * @return Base64 编码
     */
    public static char[] encodeWithKey(byte[] bin, final int len, String keyStr) {
        // XOR the input in place with the repeating key
        if (keyStr != null && !keyStr.equals("")) {
            // String.getBytes uses the platform default charset.
            byte[] key = keyStr.getBytes();
            int keyIndex = 0;
            int b = 0;
            // keyIndex wraps to 0 after the last key byte, and all of bin.length is XORed,
            // including bytes past len.
            while (b < bin.length) {
                for (int i = 0; i < key.length && b < bin.length; i++, b++) {
                    if (keyIndex > key.length - 1) {
                        keyIndex = 0;
                    }
                    bin[b] = (byte) (bin[b] ^ key[keyIndex]);
                    keyIndex++;
                }
            }
        }
        // Each group of up to three input bytes gives four characters, and bitLen counts the
        // characters that carry data. For len 4: realLen is 8 and bitLen is 6, so places 6 and 7
        // become '='.
        int realLen = (len + 2) / 3 * 4;
        char[] base64 = new char[realLen];
        int bitLen = (len * 4 + 2) / 3;

        int i = 0;
        // A missing second or third byte in the last group is taken as zero.
        for (int j = 0; i < len; j += 4) {
            int b1 = bin[i++] & 0xFF;
            int b2 = 0;
            if (i < len) {
                b2 = bin[i++] & 0xFF;
            }
            int b3 = 0;
            if (i < len) {
                b3 = bin[i++] & 0xFF;
            }
            base64[j] = ENCODE_TABLE[b1 >>> 2];
            base64[j + 1] = ENCODE_TABLE[((b1 & 0x0003) << 4) | (b2 >>> 4)];
            base64[j + 2] = (j + 2) < bitLen ? ENCODE_TABLE[((b2 & 0x0F) << 2) | (b3 >>> 6)] : '=';
            base64[j + 3] = (j + 3) < bitLen ? ENCODE_TABLE[b3 & 0x003F] : '=';
        }
        return base64;
    }
    
}
