/*
 * Process-wide defaults kept in public static mutable fields: socket and HTTP endpoints,
 * identifiers, feature switches, timeout and retry settings, counters starting at -1, screen size
 * and a Resources reference, all readable and writable from any class.
 */
package sdk.config.store;

import android.content.res.Resources;
import android.os.Environment;

public class ServerConfig {
	public static String[] socketHosts = new String[] { "socket://sdk.open.talk.igexin.com:5224" };
	/**
	 * Copied once when the class initializes, so later assignments to socketHosts do not change
	 * primarySocketHost.
	 */
	public static String primarySocketHost = socketHosts[0];
	public static String primaryHttpUrl = "http://sdk.open.phone.igexin.com/api.php";
	public static String[] backupSocketHosts = new String[] { "socket://sdk.open.talk.igexin.com:5224" };
	public static String backupHttpUrl = "http://sdk.open.phone.igexin.com:8003/api.php";
	/**
	 * cdnUrl, statsUrl and registerUrl take primaryHttpUrl's value at class initialization, so
	 * reassigning primaryHttpUrl afterwards leaves these three unchanged.
	 */
	public static String cdnUrl = primaryHttpUrl;
	public static String statsUrl = primaryHttpUrl;
	public static String registerUrl = primaryHttpUrl;
	public static String cid = "";
	public static String clientId = "";
	public static String alias = "";
	public static String lastOfflineTime = "";
	public static String lastChangeToBackupTime = "";
	public static Boolean enableSdk = true;
	public static String version = "";
	public static boolean debugEnabled = false;
	public static int screenWidth;
	public static int screenHeight;
	public static String nullText = "null";
	public static int socketTimeout = 15;
	public static int retryCount = 0;
	public static boolean silentEnabled = true;
	public static boolean certEnabled = true;
	public static String defaultTaskId = "100001";
	/**
	 * Built from the external storage directory when the class loads and declared final, so it
	 * does not change once computed.
	 */
	public static final String imgCacheDir = Environment.getExternalStorageDirectory() + "/Sdk/ImgCache/";
	public static int sendMessageCount = -1;
	public static int tagCount = -1;
	public static Resources resources;
}
