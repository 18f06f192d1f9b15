/*
 * Wraps log bytes in a JSON envelope: they are compressed, encrypted with the CallCache digest and
 * Base64-encoded, then sent with the Base64 raw key and both flags.
 */
package sdk.net.packet.stats;

import android.util.Base64;

import org.json.JSONObject;

import sdk.base.lib.crypto.CipherUtil;
import sdk.pipeline.Base64Util;
import sdk.pipeline.CallCache;
import sdk.push.message.download.HttpRequest;

public class LogPacket extends HttpRequest {
	/**
	 * Both flags stay true, since nothing in this class changes them.
	 */
	private boolean isCompressed = true;
	private boolean isEncrypt = true;

	public LogPacket(String url, byte[] data) {
		super(url);
		buildBody(data);
	}

	private void buildBody(byte[] body) {
		byte[] data = body;
		if (isCompressed) {
			data = Base64Util.compress(body);
		}
		if (isEncrypt) {
			data = CipherUtil.encrypt(data, CallCache.getInstance().getDigest());
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Key", new String(Base64.encode(CallCache.getInstance().getRaw(), Base64.DEFAULT), "UTF-8"));
			jsonObject.put("isCompressed", isCompressed);
			jsonObject.put("isEncrypted", isEncrypt);
			jsonObject.put("logData", new String(Base64.encode(data, Base64.DEFAULT), "UTF-8"));
			// Any exception while building leaves the request without a body.
			this.setBody(jsonObject.toString().getBytes());
		} catch (Exception e) {
		}
	}

	@Override
	public int getType() {
		return 0;
	}
}
