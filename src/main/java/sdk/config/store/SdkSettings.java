/*
 * Keeps the push client's runtime settings in static fields and moves them between three stores: a
 * SQLite config table keyed by numeric ids, an encrypted session file under the libs directory,
 * and a properties file or bundled asset. init clears session state and reads device identity.
 * onOpen then loads the config rows, falls back to the session file for the session id, and fills
 * the IMSI-to-number map. onPersist writes the same fields back under the same ids. The save and
 * setter methods hand their writes to tasks through the service's push manager, and the helpers
 * build request URLs and answer silent-hour and blocking checks.
 */
package sdk.config.store;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.igexin.sdk.SdkMainService;

import sdk.base.lib.crypto.CipherUtil;
import sdk.net.core.log.CrashLogger;
import sdk.push.message.CryptoUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Nearly all state is static and shared across the process; the instance itself carries only
 * dbVersion, which onCreate sets and onOpen reads.
 */
public class SdkSettings implements DatabaseCallback {

	/**
	 * Stored as config row 1, as an encrypted blob when dbVersion is above 2; 0 means not yet
	 * known and makes onOpen try the session file.
	 */
	public static long sessionId = 0;
	public static boolean addPhoneInfoOk = false;
	public static boolean firstUse = true;
	public static String lastImsi = null;
	public static long lastAddPhoneInfoTime = 0;
	public static long lastUploadAppTime = 0;
	public static long lastGetCaPermissionTime = 0;
	public static long lastApnSwitchTime = 0;
	public static String registerId = null;
	public static int socketTimeout = 0;
	/**
	 * Rows 22 and 23; read by isInSilentTime as a start hour and a length in hours.
	 */
	public static int silentBegin = 0;
	public static int silentEnd = 0;
	public static int heartbeatInterval = 0;
	/**
	 * Epoch milliseconds; isBlocked is true while the clock is below it, and onPersist writes it
	 * only when nonzero.
	 */
	public static long blockEndTime = 0;
	public static long lastGetSdkConfigTime = 0;

	public static boolean domainBackupEnabled = false;
	public static boolean readLocalCell = true;
	public static boolean uploadAppList = true;
	public static boolean sendMessage = true;
	public static boolean setTag = true;
	public static boolean setSilentTime = true;
	public static boolean caEnabled = true;
	public static boolean snlEnabled = false;
	/**
	 * 1048576 is 1024 * 1024; overridden by config row 36 or the sdk.snl.maxactiveflow property.
	 */
	public static long maxActiveFlow = 1048576;

	public static long lastOfflineTime = 0;
	public static long lastChange2BackupTime = 0;

	public static File cacheFile = null;
    /**
     * init sets this to dataVersion plus the Wi-Fi MAC text, e.g. "v01" + "00:00:00:00:00:00" = 20
     * characters, which is the length onOpen compares against the start of the session file.
     */
    public static String devicePrefix = "0";
    public static String dataVersion = "v01";
	public static boolean hasLoginSuccess = false;
	/**
	 * volatile, so a write made on one thread is visible to reads on other threads.
	 */
	public static volatile boolean initDone = false;
	public static String deviceId = null;

	public static String libsDir = "/sdcard/libs/";
	/**
	 * Built from libsDir when the class loads; parseProperties rebuilds all three paths when
	 * sdk.sdk_libs_dir is set, so they track libsDir only through that key.
	 */
	private static String deviceIdDbPath = libsDir + "/com.igexin.sdk.deviceId.db";
	private static String appDbPath = libsDir + "/app.db";
	private static String imsiDbPath = libsDir + "/imsi.db";

	private int dbVersion;

	private static SdkSettings instance = null;
	private static AtomicInteger counter = new AtomicInteger(0);

	/**
	 * 3 * 60 * 1000 = 180000 ms (three minutes); checkInterval below is 60000 ms.
	 */
	public static long sessionTimeout = 3 * 60 * 1000;
	public static long checkInterval = 60 * 1000;
	public static HashMap registerCache = new HashMap();
	public static HashMap imsiNumbers = new HashMap();
	public static long lastHeartbeatSendTime = 0;

	/**
	 * Also overwrites the static service field that save, the setters and onOpen use.
	 */
	private SdkSettings(SdkMainService service) {
		this.service = service;
	}

	/**
	 * Lazy singleton without synchronization; while an instance exists the argument is ignored,
	 * and init and reset clear instance so the next call builds one with the new service.
	 */
	public static SdkSettings getInstance(SdkMainService service) {
		if (instance == null) {
			instance = new SdkSettings(service);
		}
		return instance;
	}

	/**
	 * Returns null before the first getInstance(service) and after init or reset.
	 */
	public static SdkSettings getInstance() {
		return instance;
	}

	public static SdkMainService service;
	
	public static String sdkVersion = null;
	public static String imei = null;
	public static String imsi = null;
	public static String phoneNumber = null;
	public static String deviceModel = null;

	public static String appVersion = "0.0.0";

	public static boolean started = false;
	public static long lastUpdateTime = 0;
	public static LinkedList pendingUploads = new LinkedList();
	public static LinkedList pendingLogs = new LinkedList();
	public static LinkedList pendingBi = new LinkedList();
	public static LinkedList pendingReports = new LinkedList();

	/**
	 * Call before onOpen: onOpen matches the session file against devicePrefix, and every
	 * encryption key here is derived from imei. Unlike reset, this also clears the upload,
	 * permission, block and config timestamps and rereads IMEI, IMSI and model.
	 */
	public static void init(Context context) {
		started = false;
		sessionId = 0;
    	addPhoneInfoOk = false;
    	firstUse = true;
    	lastImsi = null;
    	lastAddPhoneInfoTime = 0;
		lastApnSwitchTime = 0;

		hasLoginSuccess = false;
		initDone = false;
		instance = null;
		
		sdkVersion = "1.5.6.0";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        imei = tm.getDeviceId();
        imsi = tm.getSubscriberId();
        deviceModel = android.os.Build.MODEL;
        deviceId = null;

		lastUploadAppTime = 0;
		lastGetCaPermissionTime = 0;
		blockEndTime = 0;
		lastGetSdkConfigTime = 0;

        // Default used when no MAC is reported, which keeps devicePrefix at the same 20-character
        // length.
        String mac = "00:00:00:00:00:00";
        if (getWifiMac(context) != null) {
            mac = getWifiMac(context);
        }
        devicePrefix = dataVersion + mac;
		// Older session files hold a bare number; convert them to the current format
		String old = loadSession();
		if (old != null && !old.startsWith("v")) {
			try {
				// E.g. a file holding "12345" gives sessionId 12345, and saveSession rewrites it
				// as devicePrefix + "12345|" + clientId.
				sessionId = Long.parseLong(old);
				saveSession();
			} catch (Exception e) {
				// Removing the unparseable file makes later loadSession calls return null instead
				// of failing again.
				new File(getDbPath()).delete();
			}
		}
    }

    public static String getWifiMac(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // May be null; init checks for that before using it.
        return wifiInfo.getMacAddress();
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Config rows are addressed by fixed numeric ids, with name as a label only; configimsi
		// maps an IMSI to a phone number.
		db.execSQL("create table if not exists config (id integer primary key,name text,value text)");
		db.execSQL("create table if not exists configimsi (imsi integer primary key,number text)");
		// Read by onOpen to decide whether row 1 holds a blob or plain text.
		dbVersion = db.getVersion();
	}

	@Override
	public void onOpen(SQLiteDatabase db, Cursor cursor) {
		try {
			// The cursor parameter is replaced by this query. Each id maps to one static field,
			// and the text "null" (what String.valueOf writes for a null field) maps back to that
			// field's default.
			cursor = db.rawQuery("select id, value from config order by id", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int idx = 0;
					int id = cursor.getInt(idx++);
					byte[] valueBlob = null;
					String value = null;
					// From database version 3 on, the session id is stored encrypted
					if (id == 1 && dbVersion > 2) {
						valueBlob = cursor.getBlob(idx++);
					} else {
						value = cursor.getString(idx++);
					}

					switch (id) {
						case 17:
							lastAddPhoneInfoTime = value.equals("null") ? 0 : Long.parseLong(value);
							break;
						case 8:
							addPhoneInfoOk = value.equals("null") ? false : Boolean.parseBoolean(value);
							break;
						case 6:
							firstUse = value.equals("null") ? true : Boolean.parseBoolean(value);
							break;
						case 9:
							lastImsi = value;
							break;
						case 13:
							deviceId = value.equals("null") ? null : value;
							break;
						case 12:
							hasLoginSuccess = value.equals("null") ? false : Boolean.parseBoolean(value);
							break;
						case 14:
							lastUploadAppTime = value.equals("null") ? 0 : Long.parseLong(value);
							break;
						case 25:
							lastGetCaPermissionTime = value.equals("null") ? 0 : Long.parseLong(value);
							break;
						case 20:
							lastApnSwitchTime = value.equals("null") ? 0 : Long.parseLong(value);
							break;
						case 1:
							String idstr = null;
							if (value != null) {
								idstr = value;
							} else if (valueBlob != null) {
								// The same key text is used by onPersist and saveSession, so all
								// three must derive it the same way for decryption to match.
								String keyStr = imei == null ? "cantgetimei" : imei;
								idstr = new String(CipherUtil.decrypt(valueBlob, CryptoUtil.encode(keyStr)));
							} else {
								idstr = "0";
							}
							try {
								sessionId = idstr == null || idstr.equals("null") ? 0 : Long.parseLong(idstr);
							} catch (NumberFormatException e) {
								// A decrypted value that is not a number becomes 0, which sends
								// onOpen to the session file.
								sessionId = 0;
							}
							break;
						case 18:
							lastOfflineTime = value.equals("null") ? 0 : Long.parseLong(value);
							break;
						case 19:
							lastChange2BackupTime = value.equals("null") ? 0 : Long.parseLong(value);
							break;
						case 21:
							registerId = value.equals("null") ? null : value;
							break;
						case 22:
							silentBegin = value.equals("null") ? 0 : Integer.parseInt(value);
							break;
						case 23:
							silentEnd = value.equals("null") ? 0 : Integer.parseInt(value);
							break;
						case 24:
							heartbeatInterval = value.equals("null") ? 0 : Integer.parseInt(value);
							break;
						case 26:
							blockEndTime = value.equals("null") ? 0 : Long.parseLong(value);
							break;
						case 27:
							lastGetSdkConfigTime = value.equals("null") ? 0 : Long.parseLong(value);
							break;
						case 28:
							// For rows 28 to 36 a "null" value leaves the field as it is, so a
							// default or a value from parseProperties survives.
							if (!value.equals("null")) {
								domainBackupEnabled = Boolean.valueOf(value);
							}
							break;
						case 29:
							if (!value.equals("null")) {
								readLocalCell = Boolean.valueOf(value);
							}
							break;
						case 30:
							if (!value.equals("null")) {
								uploadAppList = Boolean.valueOf(value);
							}
							break;
						case 31:
							if (!value.equals("null")) {
								sendMessage = Boolean.valueOf(value);
							}
							break;
						case 32:
							if (!value.equals("null")) {
								setTag = Boolean.valueOf(value);
							}
							break;
						case 33:
							if (!value.equals("null")) {
								setSilentTime = Boolean.valueOf(value);
							}
							break;
						case 34:
							if (!value.equals("null")) {
								caEnabled = Boolean.valueOf(value);
							}
							break;
						case 35:
							if (!value.equals("null")) {
								snlEnabled = Boolean.valueOf(value);
							}
							break;
						case 36:
							if (!value.equals("null")) {
								maxActiveFlow = Long.valueOf(value);
							}
							break;
						case 37:
							socketTimeout = value.equals("null") ? 0 : Integer.parseInt(value);
							break;
						default:
							break;
					}
				}
				cursor.close();
			}

			// Pushes the loaded value to ServerConfig, where 0 becomes 15.
			setSocketTimeout(socketTimeout);

			if (sessionId == 0) {
				// The session file holds the device prefix, the session id and "|" followed by the client id
				String old = loadSession();
				if (old != null) {
					String s = null;
					if (old.indexOf("null") >= 0 && devicePrefix.equals(old.substring(0, 7))) {
						s = old.substring(7);
					} else if (devicePrefix.equals(old.substring(0, 20))) {
						s = old.substring(20);
					}
					if (s != null) {

						int index = s.indexOf("|");
						if (index >= 0) {
							s = s.substring(0, index);
						}
						long oldId = Long.parseLong(s);
						// An id of 0 in the file keeps sessionId at 0.
						if (oldId != 0) {
							sessionId = oldId;
						}
					}
				}
			}

			// Runs only after the session id has been resolved from the table or the file.
			service.sendClientIdRefresh();

			String tmpDevId = loadDeviceId();
			// The id from the file is used only when the table had none and the file text is
			// longer than 5 characters; loadDeviceId returns "" when there is no file.
			if (deviceId == null && !tmpDevId.equals("") && tmpDevId.length() > 5) {
				deviceId = tmpDevId;
			}

			if (registerId == null) {
				// Created once, e.g. "A-" + imei + "-1700000000000"; with no IMEI the
				// concatenation embeds the text "null". saveRegisterId stores it through a task.
				registerId = "A-" + imei + "-" + System.currentTimeMillis();
				saveRegisterId();
			}

			// The map is keyed by IMSI text; phoneNumber stays null when the current IMSI has no
			// row.
			if (readLocalCell) {
				cursor = db.rawQuery("select imsi, number from configimsi order by imsi", null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						int colIdx = cursor.getColumnIndex("imsi");
						int colIdx2 = cursor.getColumnIndex("number");
						String tmpImsi = cursor.getString(colIdx);
						String tmpNumber = cursor.getString(colIdx2);
						imsiNumbers.put(tmpImsi, tmpNumber);
					}
				}
				phoneNumber = (String) imsiNumbers.get(imsi);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void onPersist(SQLiteDatabase db) {
		String keyStr = imei == null ? "cantgetimei" : imei;
		putConfigBlob(db, 1, "session", CipherUtil.encrypt(String.valueOf(sessionId).getBytes(), CryptoUtil.encode
				(keyStr)));
		putConfig(db, 6, "firstUse", String.valueOf(firstUse));
		putConfig(db, 8, "addphoneInfoOK", String.valueOf(addPhoneInfoOk));
		if (lastImsi == null) {
			// Changes the field itself to the text "null", so later readers of lastImsi see that
			// text rather than null.
			lastImsi = "null";
		}
		putConfig(db, 9, "lastImsi", String.valueOf(lastImsi));
		putConfig(db, 12, "hasLoginSuccess", String.valueOf(hasLoginSuccess));
		putConfig(db, 13, "deviceid", String.valueOf(deviceId));
		putConfig(db, 17, "lastaddphoneinfotime", String.valueOf(lastAddPhoneInfoTime));
		putConfig(db, 18, "lastOfflineTime", String.valueOf(lastOfflineTime));
		putConfig(db, 19, "lastChange2BackupTime", String.valueOf(lastChange2BackupTime));
		putConfig(db, 20, "lastApnSwitchTime", String.valueOf(lastApnSwitchTime));
		putConfig(db, 21, "registerid", String.valueOf(registerId));
		putConfig(db, 22, "silentBegin", String.valueOf(silentBegin));
		putConfig(db, 23, "silentEnd", String.valueOf(silentEnd));
		putConfig(db, 24, "heartbeatInterval", String.valueOf(heartbeatInterval));

		if (lastUploadAppTime != 0) {
			putConfig(db, 14, "lastuploadappTime", String.valueOf(lastUploadAppTime));
		}
		if (lastGetCaPermissionTime != 0) {
			putConfig(db, 25, "lastgetCAPermissionTime", String.valueOf(lastGetCaPermissionTime));
		}
		if (blockEndTime != 0) {
			putConfig(db, 26, "blockEndTime", String.valueOf(blockEndTime));
		}
		if (lastGetSdkConfigTime != 0) {
			putConfig(db, 27, "lastGetSdkConfigTime", String.valueOf(lastGetSdkConfigTime));
		}

		putConfig(db, 28, "doMainBackUp", String.valueOf(domainBackupEnabled));
		putConfig(db, 29, "readLocalCell", String.valueOf(readLocalCell));
		putConfig(db, 30, "uploadAppList", String.valueOf(uploadAppList));
		putConfig(db, 31, "sendMessage", String.valueOf(sendMessage));
		putConfig(db, 32, "setTag", String.valueOf(setTag));
		putConfig(db, 33, "setSilentTime", String.valueOf(setSilentTime));
		putConfig(db, 34, "ca", String.valueOf(caEnabled));
		putConfig(db, 35, "snl", String.valueOf(snlEnabled));
		putConfig(db, 36, "maxActiveFlow", String.valueOf(maxActiveFlow));
		// The IMSI row is written only when both the IMSI and the number are known.
		if (imsi != null && phoneNumber != null) {
			putImsi(db, String.valueOf(imsi), phoneNumber);
		}
        putConfig(db, 37, "socketTimeout", String.valueOf(socketTimeout));
	}

	void putConfig(SQLiteDatabase db, int id, String name, String value) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("name", name);
		values.put("value", value);
		// replace inserts a new row or overwrites the existing one with the same primary key id.
		db.replace("config", null, values);
	}

	/**
	 * Blob form used only for row 1, the encrypted session id.
	 */
	private void putConfigBlob(SQLiteDatabase db, int id, String name, byte[] value) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("name", name);
		values.put("value", value);
		db.replace("config", null, values);
	}

	private void putImsi(SQLiteDatabase db, String imsi, String number) {
		ContentValues values = new ContentValues();
		values.put("imsi", imsi);
		values.put("number", number);
		db.replace("configimsi", null, values);
	}

	/**
	 * Clears identity and session state and drops the singleton, but leaves the other timestamps,
	 * the feature flags and registerId unchanged, and does not reread device data as init does.
	 */
	public void reset() {
		sessionId = 0;
		addPhoneInfoOk = false;
		firstUse = true;
		lastImsi = null;
		lastAddPhoneInfoTime = 0;

		hasLoginSuccess = false;
		initDone = false;
		instance = null;
		
		sdkVersion = null;
		imei = null;
		imsi = null;
		deviceModel = null;
		phoneNumber = null;
		deviceId = null;
	}

	public void save() {
		// Hands the write to a task on the service's push manager instead of writing here.
		service.pushManager.execute(new ConfigSaveTask(this, service), true, false);
	}

	public void saveSdkConfig() {
		service.pushManager.execute(new StatsSaveTask(this, service), true, false);
	}

	public void saveRegisterId() {
		service.pushManager.execute(new RegisterIdSaveTask(this, service), true, false);
	}

	public static String getUploadLogUrl(String cidStr) {
		// Query text is appended to ServerConfig.cdnUrl as is, with cidStr unencoded; the
		// sdk.phone_address property sets cdnUrl to the primary URL.
		return ServerConfig.cdnUrl + "?action=upload_log&cid=" + cidStr + "&format=json&appkey=APPKEY_PLACEHOLDER";
	}

	public static String getUploadBiUrl(String cidStr) {
		return ServerConfig.cdnUrl + "?action=upload_BI&cid=" + cidStr + "&format=json&appkey=APPKEY_PLACEHOLDER";
	}

	public static String getReportAppListUrl() {
		// Embeds the sessionId current at call time.
		return ServerConfig.cdnUrl + "?action=reportapplist&session_last=" + sessionId + "&format=json&appkey=APPKEY_PLACEHOLDER&encrypt=type1";
	}

	public static String getSdkConfigUrl() {
		return ServerConfig.registerUrl + "?action=sdkconfig&format=json";
	}
	
	public static String encodeSessionId() {
		return CryptoUtil.encode(String.valueOf(sessionId));
	}

	/**
	 * Creates only the last directory level (mkdir), then names the file after the package;
	 * saveSession and loadSession use it as the session file.
	 */
	private static String getDbPath() {
		File dir = new File(libsDir);
		if (!dir.exists()) dir.mkdir();
		return libsDir + "/" + SdkMainService.packageName + ".db";
	}

	private static String getPropertiesPath() {
		// Points into the app's private files directory, named after the package.
		return "/data/data/" + SdkMainService.packageName + "/files/" + SdkMainService.packageName
				+ ".properties";
	}
	
	/**
	 * The plaintext is devicePrefix + sessionId + "|" + clientId, encrypted with the IMEI-derived
	 * key and replacing the whole file; any failure is ignored.
	 */
	static void saveSession() {
		FileOutputStream fos = null;
		try {
			String path = getDbPath();
			fos = new FileOutputStream(path);
			String keyStr = imei == null ? "cantgetimei" : imei;

			fos.write(CipherUtil.encrypt((devicePrefix + String.valueOf(sessionId) + "|" + ServerConfig.clientId).getBytes(), CryptoUtil.encode(keyStr)));
		} catch (Exception e) {
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads the whole file in 1024-byte chunks and decrypts it; returns null when the file is
	 * missing or any step throws.
	 */
	private static String loadSession() {
		FileInputStream fis = null;
		ByteArrayOutputStream baos = null;
		byte buf[] = new byte[1024];
		int len = -1;
		try {
			String path = getDbPath();
			fis = new FileInputStream(path);
			baos = new ByteArrayOutputStream();
			while ((len = fis.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			buf = baos.toByteArray();
			String keyStr = imei == null ? "cantgetimei" : imei;
			return new String(CipherUtil.decrypt(buf, CryptoUtil.encode(keyStr)));
		} catch (Exception e) {
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * A properties file in the private directory takes precedence over the bundled asset of the
	 * same name; if reading fails, the settings stay as they were.
	 */
	public static void loadProperties() {
		if (new File(getPropertiesPath()).exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(getPropertiesPath());
				parseProperties(fis);
			} catch (Exception e) {
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (Exception e) {
				}
			}
		} else {
			String propertiesName = SdkMainService.packageName + ".properties";
			AssetManager am = SdkMainService.getInstance().getResources().getAssets();
			InputStream in = null;
			try {
				in = am.open(propertiesName);
				parseProperties(in);
			} catch (Exception e) {
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Lines starting with # and lines without "=" are skipped; split keeps only the text between
	 * the first and second "=", so "a=b=c" yields value "b". Unknown keys are ignored, and an
	 * exception stops parsing with the earlier lines already applied.
	 */
	public static void parseProperties(InputStream fis) {
		try {
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
			String line = null;
			while ((line = bufReader.readLine()) != null) {
				if (line.startsWith("#"))
					continue;
				String[] pair = line.split("=");
				if (pair.length < 2)
					continue;
				String name = pair[0].trim();
				String value = pair[1].trim();
				if (name.equals("sdk.phone_address")) {
					// Also resets the CDN, stats and register URLs to this value.
					ServerConfig.primaryHttpUrl = value;
					ServerConfig.cdnUrl = ServerConfig.primaryHttpUrl;
					ServerConfig.statsUrl = ServerConfig.primaryHttpUrl;
					ServerConfig.registerUrl = ServerConfig.primaryHttpUrl;
				} else if (name.equals("sdk.phone_address_backup")) {
					ServerConfig.backupHttpUrl = value;
				} else if (name.equals("sdk.cm_address")) {
					ServerConfig.socketHosts = new String[] { value };
					ServerConfig.primarySocketHost = ServerConfig.socketHosts[0];
				} else if (name.equals("sdk.cm_address_backup")) {
					ServerConfig.backupSocketHosts = new String[] { value };
				} else if (name.equals("sdk.debug")) {
					CrashLogger.debugEnabled = Boolean.valueOf(value);
				} else if (name.equals("sdk.sdk_libs_dir")) {
					libsDir = value;
					deviceIdDbPath = libsDir + "/com.igexin.sdk.deviceId.db";
					appDbPath = libsDir + "/app.db";
					imsiDbPath = libsDir + "/imsi.db";
				} else if (name.equals("sdk.domainbackup.enable")) {
					domainBackupEnabled = Boolean.valueOf(value);
				} else if (name.equals("sdk.readlocalcell.enable")) {
					readLocalCell = Boolean.valueOf(value);
				} else if (name.equals("sdk.uploadapplist.enable")) {
					uploadAppList = Boolean.valueOf(value);
				} else if (name.equals("sdk.feature.sendmessage.enable")) {
					sendMessage = Boolean.valueOf(value);
				} else if (name.equals("sdk.feature.settag.enable")) {
					setTag = Boolean.valueOf(value);
				} else if (name.equals("sdk.feature.setsilenttime.enable")) {
					setSilentTime = Boolean.valueOf(value);
				} else if (name.equals("sdk.ca.enable")) {
					caEnabled = Boolean.valueOf(value);
				} else if (name.equals("sdk.snl.enable")) {
					snlEnabled = Boolean.valueOf(value);
				} else if (name.equals("sdk.snl.maxactiveflow")) {
					maxActiveFlow = Long.valueOf(value);
				}
			}
			bufReader.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Truncates the file and writes the raw bytes; a null deviceId leaves an empty file.
	 */
	final void saveDeviceId() {
		File dir = new File(libsDir);
		if (!dir.exists()) dir.mkdir();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(deviceIdDbPath);
			if (deviceId != null) {
				fos.write(deviceId.getBytes());
			}
		} catch (Exception e) {
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns "" when the file is missing or the read throws; otherwise returns the file text
	 * decoded as UTF-8.
	 */
	private String loadDeviceId() {
		File dir = new File(libsDir);
		if (!dir.exists()) dir.mkdir();
		if (!new File(deviceIdDbPath).exists()) {
			return "";
		}
		FileInputStream fis = null;
		ByteArrayOutputStream baos = null;
		byte buf[] = new byte[1024];
		int len = -1;
		String sdkId = "";
		try {
			fis = new FileInputStream(deviceIdDbPath);
			baos = new ByteArrayOutputStream();
			while ((len = fis.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			buf = baos.toByteArray();
			sdkId = new String(buf, "utf-8");
		} catch (Exception e) {
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {
			}
		}
		return sdkId;
	}

	/**
	 * Stores the encoded text; loadAppData returns the file text without decoding it, so callers
	 * receive the encoded form.
	 */
	public static void saveAppData(String appData) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(appDbPath);
			fos.write(CryptoUtil.encode(appData).getBytes());
		} catch (Exception e) {
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public static String loadAppData() {
		FileInputStream fis = null;
		ByteArrayOutputStream baos = null;
		byte buf[] = new byte[1024];
		int len = -1;
		try {
			fis = new FileInputStream(appDbPath);
			baos = new ByteArrayOutputStream();
			while ((len = fis.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			buf = baos.toByteArray();
			return new String(buf);
		} catch (Exception e) {
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	public static boolean setLastOfflineTime(long v) {
		// Enqueues a save task only when the value changes, and returns whether it did.
		if (lastOfflineTime != v) {
			lastOfflineTime  = v;
			service.pushManager.execute(new OfflineTimeSaveTask(service), false, true);
			return true;
		}
		return false;
	}

	public static boolean setLastChange2BackupTime(long v) {
		// Same change-only rule as setLastOfflineTime, with its own save task.
		if (lastChange2BackupTime != v) {
			lastChange2BackupTime  = v;
			service.pushManager.execute(new BackupTimeSaveTask(service), false, true);
			return true;
		}
		return false;
	}

	// silentEnd holds the length of the silent period in hours, starting at silentBegin
	public static boolean isInSilentTime(long currentTime) {
		Date date = new Date(currentTime);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int curhour = c.get(Calendar.HOUR_OF_DAY);

		// E.g. begin 22 with length 8 gives tmp 30 and endtime 6; begin > endtime, so hours 0 to 5
		// and 22 to 23 are silent. Begin 9 with length 3 gives endtime 12, so hours 9 to 11 are
		// silent. A length of 24 makes endtime equal to begin, and the method returns false.
		int tmp = SdkSettings.silentBegin + SdkSettings.silentEnd;
		int endtime = tmp >= 24 ? tmp - 24 : tmp;
		if (SdkSettings.silentEnd == 0) {
			return false;
		} else if (SdkSettings.silentBegin < endtime) {
			if (curhour >= SdkSettings.silentBegin && curhour < endtime) {
				return true;
			}
		} else if (SdkSettings.silentBegin > endtime) {
			if (curhour >= 0 && curhour < endtime) {
				return true;
			} else if (curhour >= SdkSettings.silentBegin && curhour < 24) {
				return true;
			}
		}
		return false;
	}

	public static boolean isBlocked() {
		// blockEndTime of 0 never blocks, since the current time is above it.
		if (System.currentTimeMillis() < blockEndTime) {
			return true;
		}
		return false;
	}

	// A value of 0 falls back to the default of 15
	public static void setSocketTimeout(int socketTimeout) {
		if (socketTimeout == 0) {
			ServerConfig.socketTimeout = 15;
		} else {
			ServerConfig.socketTimeout = socketTimeout;
		}
	}
}
