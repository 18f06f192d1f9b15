package sdk.config.store;

/**
 * Notes lost connections: the time the client went offline, and, with domain backup on, a switch
 * to the backup push address after three network errors in a row.
 */
public class NetworkChecker {
	private static int networkErrors = 0;

	public static void onDisconnect() {
		SdkSettings.setLastOfflineTime(System.currentTimeMillis());
	}

	public static void onNetworkError() {
		networkErrors++;
		if (SdkSettings.domainBackupEnabled && networkErrors >= 3) {
			networkErrors = 0;
			ServerConfig.primarySocketHost = ServerConfig.backupSocketHosts[0];
			SdkSettings.setLastChange2BackupTime(System.currentTimeMillis());
		}
	}
}
