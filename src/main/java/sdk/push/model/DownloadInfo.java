/*
 * Wraps one JSON object and turns each getter into a lookup of one fixed key in it. The object is
 * held by reference and never copied or changed here, so the getters see any later edits made to
 * it. The field is transient, so Java serialization of this object would not carry the node along.
 */
package sdk.push.model;

import org.json.JSONObject;

/**
 * The download action of a push message, read from its JSON node; a missing field reads "".
 */
public class DownloadInfo extends ActionMessage {
	private final transient JSONObject node;

	/**
	 * The node must not be null: get dereferences it on every call, so a null here would only
	 * surface as a NullPointerException at the first getter.
	 */
	public DownloadInfo(JSONObject node) {
		this.node = node;
	}

	public JSONObject getNode() {
		return node;
	}

	/**
	 * optString also turns a value that is present but not a string into text, so for example
	 * {"autoinstall":true} reads as "true".
	 */
	private String get(String name) {
		return node.optString(name, "");
	}

	public String getTitle() {
		return get("title");
	}

	public String getDownloadUrl() {
		return get("url");
	}

	public String getIconName() {
		return get("icon");
	}

	public String getIconUrl() {
		return get("iconurl");
	}

	public String getKey() {
		return get("key");
	}

	public String getMsgExtra() {
		return get("msgextra");
	}

	public String getAutoInstall() {
		return get("autoinstall");
	}

	public String getAppId() {
		return get("appid");
	}

	public String getAppKey() {
		return get("appkey");
	}

	public String getAppSecret() {
		return get("appsecret");
	}

	public String getToken() {
		return get("token");
	}

	public String getDeviceId() {
		return get("deviceid");
	}

	public String getSecure() {
		return get("secure");
	}

	public String getDebugMode() {
		return get("debug");
	}

	public String getServer() {
		return get("server");
	}

	public String getServerUrl() {
		return get("serverurl");
	}

	public String getFallbackUrl() {
		return get("fallbackurl");
	}

	public String getRegion() {
		return get("region");
	}
}
