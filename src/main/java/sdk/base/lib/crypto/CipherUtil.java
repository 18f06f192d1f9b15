package sdk.base.lib.crypto;

/**
 * RC4 with the key's UTF-8 bytes. The cipher is symmetric, so crypt, encrypt and decrypt are one.
 */
public class CipherUtil {

	public static byte[] crypt(byte[] data, String key) {
		byte[] k = key.getBytes();
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (k[i % k.length] & 0xFF)) & 0xFF;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		byte[] out = new byte[data.length];
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xFF;
			j = (j + s[i]) & 0xFF;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xFF]);
		}
		return out;
	}

	public static byte[] encrypt(byte[] data, String key) {
		return crypt(data, key);
	}

	public static byte[] decrypt(byte[] data, String key) {
		return crypt(data, key);
	}
}
