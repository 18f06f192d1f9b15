/*
 * Settings snapshot taken from a DownloadInfo in the constructor; afterwards only server and ready
 * can change, through their setters.
 */
package sdk.push.model;

public class ConnectionConfig {

	private boolean debugMode = false;
	private String deviceId = "";
	private String token;
	private String appId;
	private String appKey;
	private String appSecret;
	private int serverType;
	private String serverUrl;
	private String fallbackUrl;
	private ServerInfo server;
	private boolean secure = true;
	private boolean ready = false;
	private String region = null;

	public ConnectionConfig(DownloadInfo info) {
		super();

		this.appId = info.getAppId();
		this.appKey = info.getAppKey();
		this.appSecret = info.getAppSecret();
		this.token = info.getToken();
		// Case-sensitive: only exactly "true" makes the connection secure, so "TRUE" or a null
		// value gives false and replaces the field's default of true.
		this.secure = "true".equals(info.getSecure());
		this.deviceId = info.getDeviceId();
		// Case-insensitive here, so "TRUE" or "True" turns debug mode on.
		this.debugMode = "true".equalsIgnoreCase(info.getDebugMode());
		String server = info.getServer();
		if (server == null || !server.startsWith("http")) {
			this.serverType = 0;
		} else {
			this.serverType = 1;
		}
		this.serverUrl = info.getServerUrl();
		this.fallbackUrl = info.getFallbackUrl();
		this.region = info.getRegion();
	}

	public String getToken() {
		return token;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public boolean isSecure() {
		return secure;
	}

	public void setServer(ServerInfo server) {
		this.server = server;
	}

	public ServerInfo getServer() {
		return server;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public int getServerType() {
		return serverType;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public String getFallbackUrl() {
		return fallbackUrl;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public String getRegion() {
		return region;
	}

}
