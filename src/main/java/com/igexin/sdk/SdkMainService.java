package com.igexin.sdk;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Base64;
import android.os.RemoteException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.base.core.task.MessageListener;
import sdk.base.net.protocol.packet.Packet;
import sdk.config.store.MessageDb;
import sdk.config.store.NoopDbHelper;
import sdk.config.store.ResourceManager;
import sdk.config.store.SdkSettings;
import sdk.config.store.ServerConfig;
import sdk.config.store.UnSentDataStore;
import sdk.net.core.log.CrashLogger;
import sdk.net.heartbeat.DailyTask;
import sdk.net.heartbeat.HeartbeatEvent;
import sdk.net.heartbeat.HeartbeatManager;
import sdk.net.heartbeat.HeartbeatTask;
import sdk.net.protocol.socket.codec.SocketProtocolCodec;
import sdk.pipeline.CallCache;
import sdk.pipeline.Connection;
import sdk.pipeline.EncodeChain;
import sdk.protocol.core.io.packet.message.AuthRequest;
import sdk.protocol.core.io.packet.message.ClientMessage;
import sdk.protocol.push.core.message.packets.ClientResponse;
import sdk.protocol.push.core.message.packets.RegisterNotification;
import sdk.protocol.push.core.message.packets.RegisterResponse;
import sdk.protocol.push.core.message.packets.SessionMessage;
import sdk.protocol.push.core.message.packets.SessionResponse;
import sdk.push.connection.CommandType;
import sdk.push.connection.ConnectionListener;
import sdk.push.connection.ConnectionManager;
import sdk.push.connection.Dispatcher;
import sdk.push.connection.SdkEvent;
import sdk.push.message.ConfigRequest;
import sdk.push.message.StatusRequest;
import sdk.push.message.db.DatabaseEvent;
import sdk.push.message.db.DatabaseInitTask;
import sdk.push.model.CmdMessage;
import sdk.push.model.ServerInfo;

/**
 * The SDK's service: holds the push connection, the settings and the message database, and acts on
 * the engine's events.
 */
public class SdkMainService extends Service implements ConnectionListener {
	public static SdkMainService instance = null;
	public static DailyTask heartbeatTask = null;
	static ServiceMessageHandler handler = null;
	public static int serviceState = 0;
	public static String packageName = null;
	public static Map pendingMessages = new HashMap();
	private static EncodeChain codec = null;

	public MessageDb database;
	public ConnectivityManager connectivityManager;
	public SdkSettings sdkSession;
	public CallCache pushManager;
	public boolean isRunning = false;
	private ConnectionManager connectionManager;
	private Dispatcher dispatcher;
	private HeartbeatTask heartbeat = null;
	private ServiceStartThread startThread = null;
	private final SdkReceiver receiver = new SdkReceiver();

	public static SdkMainService getInstance() {
		return instance;
	}

	/** The socket codec chain. */
	public static EncodeChain f() {
		return codec;
	}

	public static ConnectionManager getConnection() {
		return instance == null ? null : instance.connectionManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		packageName = getPackageName();
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		codec = SocketProtocolCodec.newCodec();
		isRunning = true;
		IntentFilter filter = new IntentFilter(getPackageName());
		for (String action : new String[] { Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED,
				"com.gexin.action.bind", "com.gexin.action.unbind", "com.gexin.action.server",
				"com.igexin.sdk.action.INSTALL" }) {
			filter.addAction(action);
		}
		filter.addDataScheme("package");
		registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (startThread == null) {
			startThread = new ServiceStartThread(intent);
			startThread.start();
		} else if (handler != null) {
			handler.sendMessage(handler.obtainMessage(Consts.SERVICE_ONSTART, intent));
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		if (connectionManager != null) {
			connectionManager.setActive(false);
		}
		if (handler != null) {
			handler.getLooper().quit();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new SdkServiceBinder(this);
	}

	public void initSdk() {
		SdkSettings.init(this);
		SdkSettings.loadProperties();
		sdkSession = SdkSettings.getInstance(this);
		pushManager = new CallCache(this);
		database = new MessageDb(this);
		UnSentDataStore.init(this);
		DatabaseInitTask init = new DatabaseInitTask(this);
		init.addTask(sdkSession);
		init.addTask(UnSentDataStore.getInstance());
		init.addTask(NoopDbHelper.getInstance(this));
		ResourceManager.init(this);
		connectionManager = new ConnectionManager();
		connectionManager.init(this, pushManager, this);
		dispatcher = new Dispatcher(connectionManager, this);
		new CrashLogger(this);
		pushManager.execute(init, true, false);
	}

	public void handleIntent(Intent intent, boolean first) {
		if (intent == null) {
			return;
		}
		String action = intent.getStringExtra("action");
		if ("com.igexin.action.initialize".equals(action)) {
			new DeviceRegistrar(this).clear();
			String appId = intent.getStringExtra("appid");
			ContentValues values = new ContentValues();
			values.put("appid", appId);
			values.put("packagename", intent.getStringExtra("packageName"));
			values.put("bound", 1);
			database.delete("table_appinfo", new String[] { "appid" }, new String[] { appId });
			database.insert("table_appinfo", values);
			// On the first start the loaded settings start the connection
			if (!first) {
				SdkEvent event = new SdkEvent();
				event.setType(CommandType.start);
				dispatcher.post(event);
			}
		}
	}

	public Dispatcher getDispatcher() {
		return dispatcher;
	}

	/** The push socket's state: 0 while no socket is open or opening. */
	public int h() {
		return pushManager == null ? 0 : pushManager.getState();
	}

	public void submitTask(MessageListener task) {
		pushManager.execute(task, false, false);
	}

	/**
	 * Acts on an event of the engine, on the engine's thread.
	 */
	public void onEvent(Object event) {
		if (event instanceof DatabaseEvent) {
			if (((DatabaseEvent) event).id == -980948 && new DeviceRegistrar(this).check()) {
				connectionManager.setActive(true);
			}
		} else if (event instanceof SdkEvent) {
			if (((SdkEvent) event).getType() == CommandType.start) {
				if (new DeviceRegistrar(this).check()) {
					connectionManager.setActive(true);
				}
			} else {
				connectionManager.setActive(false);
			}
		} else if (event instanceof ConfigRequest || event instanceof StatusRequest) {
			if (connectionManager.isActive() && h() == 0) {
				pushManager.connect(ServerConfig.primarySocketHost, 0, null);
			}
		} else if (event instanceof Connection) {
			if (SdkSettings.sessionId == 0) {
				register();
			} else {
				login();
			}
		} else if (event instanceof AuthRequest) {
			HeartbeatManager.getInstance().onHeartbeatEvent(HeartbeatEvent.HEARTBEAT_OK);
		} else if (event instanceof Packet) {
			connectionManager.handleReceive((Packet) event);
		}
	}

	public void onSocketClosed(boolean byUser) {
		connectionManager.handleDisconnect(byUser);
	}

	private void register() {
		RegisterNotification rn = new RegisterNotification();
		rn.registerId = SdkSettings.registerId;
		connectionManager.sendPacket("R-" + rn.registerId, rn);
	}

	private void login() {
		SessionMessage sm = new SessionMessage();
		sm.sessionId = SdkSettings.sessionId;
		connectionManager.sendPacket("S-" + sm.sessionId, sm);
	}

	@Override
	public void onReceive(Packet packet) {
		if (packet instanceof RegisterResponse) {
			SdkSettings.sessionId = ((RegisterResponse) packet).sessionId;
			sdkSession.scheduleAddPhoneInfo();
			login();
		} else if (packet instanceof SessionResponse) {
			if (((SessionResponse) packet).sessionId == 0) {
				// The server does not know the stored session id
				SdkSettings.sessionId = 0;
				register();
				return;
			}
			SdkSettings.initDone = true;
			SdkSettings.hasLoginSuccess = true;
			connectionManager.resetRetryDelay();
			CrashLogger.writeLog("login|" + SdkSettings.sessionId);
			sendOnlineState(true);
			sendClientIdRefresh();
			if (heartbeat != null) {
				heartbeat.cancel();
			}
			heartbeat = new HeartbeatTask(this);
			submitTask(heartbeat);
			resendMessages();
		} else if (packet instanceof ClientResponse) {
			try {
				UnSentDataStore.getInstance().removeById(Long.parseLong(((ClientResponse) packet).messageId));
			} catch (NumberFormatException e) {
			}
		}
	}

	@Override
	public void onRetryReset() {
		// No reconnect is pending while the connection is inactive
	}

	@Override
	public void onDisconnected(boolean byUser) {
		if (heartbeat != null) {
			heartbeat.cancel();
			heartbeat = null;
		}
	}

	private Intent hostIntent(int code) {
		Intent intent = new Intent("com.igexin.sdk.action." + ServerConfig.clientId);
		intent.setPackage(getPackageName());
		intent.putExtra(Consts.CMD_ACTION, code);
		return intent;
	}

	public void sendOnlineState(boolean online) {
		Intent intent = hostIntent(Consts.GET_SDKONLINESTATE);
		intent.putExtra("onlineState", online);
		sendBroadcast(intent);
	}

	public void sendClientIdRefresh() {
		if (SdkSettings.sessionId == 0) {
			return;
		}
		Intent intent = hostIntent(Consts.GET_CLIENTID);
		intent.putExtra("clientid", SdkSettings.encodeSessionId());
		sendBroadcast(intent);
	}

	private int sendClientMessage(String json) {
		ClientMessage cm = new ClientMessage();
		cm.init();
		cm.sessionId = SdkSettings.encodeSessionId();
		cm.content = json;
		cm.sessionKey = SdkSettings.encodeSessionId();
		return dispatcher.send("C-" + SdkSettings.encodeSessionId(), cm);
	}

	/**
	 * Sends again each upstream message that the server has not answered yet.
	 */
	public void resendMessages() {
		UnSentDataStore store = UnSentDataStore.getInstance();
		if (store == null) {
			return;
		}
		for (Object o : store.getUnSentList()) {
			sendClientMessage(((CmdMessage) o).getData());
		}
	}

	/**
	 * Keeps an upstream message until the server answers it, and sends it.
	 */
	private int sendAndKeep(JSONObject json, byte type) {
		long time = System.currentTimeMillis();
		try {
			json.put("id", String.valueOf(time));
		} catch (JSONException e) {
		}
		UnSentDataStore store = UnSentDataStore.getInstance();
		if (store != null) {
			store.addRecord(new CmdMessage(time, json.toString(), type, time));
		}
		return sendClientMessage(json.toString());
	}

	public boolean sendMessage(String id, byte[] data) {
		JSONObject json = new JSONObject();
		try {
			json.put("action", "sendmessage");
			json.put("appid", ServerConfig.clientId);
			json.put("taskid", id);
			json.put("extraData", Base64.encodeToString(data, Base64.NO_WRAP));
		} catch (JSONException e) {
			return false;
		}
		return sendAndKeep(json, (byte) 6) == 0;
	}

	/**
	 * Reports an action on a push message: its app (name), app key (token), message id (address),
	 * task id (region) and message address (protocol).
	 */
	public void sendFeedback(ServerInfo info, String actionId) {
		JSONObject json = new JSONObject();
		try {
			json.put("action", "pushmessage_feedback");
			json.put("appid", info.getName());
			json.put("appkey", info.getToken());
			json.put("messageid", info.getAddress());
			json.put("taskid", info.getRegion());
			json.put("msgaddress", info.getProtocol());
			json.put("actionid", actionId);
			json.put("result", "ok");
			json.put("timestamp", String.valueOf(System.currentTimeMillis()));
		} catch (JSONException e) {
			return;
		}
		sendAndKeep(json, (byte) 3);
	}

	public static byte[] buildPayload(String appId, String payload, Context context) throws RemoteException {
		return null;
	}

	public void handleMessage(String taskId, String msgId, String actionId, String json)
			throws UnsupportedEncodingException {
	}

	public void parseConfig(byte[] config) {
	}

	public void saveBiInfo(int a, int b, int c, int d, int e, int f, int g, int h, int i) {
	}

	public boolean isProcessRunning(String pkg) {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo p : processes) {
				if (pkg.equals(p.processName)) {
					return true;
				}
			}
		}
		return false;
	}

	public String getAppIdByPackage(String pkg) {
		Cursor c = database.query("table_appinfo", new String[] { "packagename" }, new String[] { pkg }, null, null);
		try {
			return c.moveToFirst() ? c.getString(c.getColumnIndex("appid")) : null;
		} finally {
			c.close();
		}
	}

	private void setBound(String appId, int bound) {
		ContentValues values = new ContentValues();
		values.put("bound", bound);
		database.update("table_appinfo", values, new String[] { "appid" }, new String[] { appId });
	}

	public void bindApp(String appId) {
		setBound(appId, 1);
	}

	public void unbindApp(String appId) {
		setBound(appId, 0);
	}
}
