package sdk.push.message;

import java.security.MessageDigest;

/**
 * encode gives the MD5 of a text as lowercase hex; toKey gives raw key bytes as lowercase hex.
 */
public class CryptoUtil {

	public static String encode(String text) {
		try {
			return toKey(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			return text;
		}
	}

	public static String toKey(byte[] raw) {
		StringBuilder sb = new StringBuilder();
		for (byte b : raw) {
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}
}
