/*
 * Wraps statistics bytes in a JSON envelope tagged with BIType. The bytes are compressed,
 * encrypted with the CallCache digest when one exists, and Base64-encoded. A reply with ok at
 * bytes 5 and 6 counts as accepted, and for BI packets saveBiInfo is then called with all zeros.
 */
package sdk.net.packet.stats;

import android.util.Base64;

import com.igexin.sdk.SdkMainService;

import org.json.JSONObject;

import sdk.base.lib.crypto.CipherUtil;
import sdk.pipeline.Base64Util;
import sdk.pipeline.CallCache;
import sdk.push.message.download.HttpRequest;

public class StatsPacket extends HttpRequest {
	
	private boolean isCompressed = true;
	private boolean isEncrypt = true;
	/**
	 * Set from isBIPacket; only then does an accepted reply call saveBiInfo.
	 */
	private boolean logSend = false;

	public StatsPacket(String strUrl, byte[] body, int BIType, boolean isBIPacket) {
		super(strUrl);
		logSend = isBIPacket;
		buildBody(body, BIType);
	}

	private void buildBody(byte[] body, int BIType) {
		byte[] biData = body;
		if (isCompressed){
			biData = Base64Util.compress(body);
		}
		String key = "";
		// Without a digest the payload is sent unencrypted and the key stays an empty string.
		if (CallCache.getInstance().getDigest() == null) {
			isEncrypt = false;
		} else {
			try {
				key = new String(Base64.encode(CallCache.getInstance().getRaw(), Base64.DEFAULT), "UTF-8");
			} catch (Exception e) {
			}
		}
		if (isEncrypt) {
			biData = CipherUtil.encrypt(biData, CallCache.getInstance().getDigest());
		}
		JSONObject jsonObject = new JSONObject();
		try {
			// BIType is sent as a string, so 3 becomes "3".
			jsonObject.put("BIType", String.valueOf(BIType));
			jsonObject.put("Key", key);
			jsonObject.put("isCompressed", isCompressed);
			jsonObject.put("isEncrypted", isEncrypt);
			jsonObject.put("BIData", new String(Base64.encode(biData, Base64.DEFAULT), "UTF-8"));
			this.setBody(jsonObject.toString().getBytes());
		} catch (Exception e) {
		}
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public void checkResponse(byte[] byteResponse) {
		// The check reads bytes 5 and 6 directly, so the reply must be at least seven bytes long.
		if (byteResponse[5] == 'o' && byteResponse[6] == 'k') {
			if (logSend)
				SdkMainService.getInstance().saveBiInfo(0, 0, 0, 0, 0, 0, 0, 0, 0);
		}
	}
}
