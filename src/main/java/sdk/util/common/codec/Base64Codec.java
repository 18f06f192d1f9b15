package sdk.util.common.codec;

import android.util.Base64;

public class Base64Codec {
	public static byte[] decode(char[] data, int flags) {
		return Base64.decode(new String(data), flags);
	}
}
