package com.igexin.sdk;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Base64;
import android.os.RemoteException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.base.core.task.MessageListener;
import sdk.base.lib.crypto.CipherUtil;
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
import sdk.pipeline.Base64Util;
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
import sdk.net.packet.client.ClientInfoPacket;
import sdk.net.packet.media.ImageDownloadPacket;
import sdk.net.packet.media.RawDataPacket;
import sdk.net.packet.stats.LogPacket;
import sdk.net.packet.stats.StatsPacket;
import sdk.push.message.download.DownloadTask;
import sdk.push.message.download.HttpTask;
import sdk.push.model.AppMessage;
import sdk.push.model.BaseMessage;
import sdk.push.model.CmdMessage;
import sdk.push.model.Command;
import sdk.push.model.DownloadInfo;
import sdk.push.model.PopupButton;
import sdk.push.model.TextMessage;
import sdk.push.model.ServerInfo;

/**
 * The SDK's service: holds the push connection, the settings and the message database, and acts on
 * the engine's events.
 */
public class SdkMainService extends Service implements ConnectionListener {
	public static SdkMainService instance = null;
	public static DailyTask silentTimeTask = null;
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
	public static EncodeChain getCodec() {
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
		pushManager = new CallCache(this);
		sdkSession = SdkSettings.getInstance(this);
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
			// Queued after the init task, so the start follows the cleared stop record and the loaded settings
			submitTask(new StartEventTask(this, 0));
		} else if ("com.igexin.sdk.action.execute".equals(action)) {
			// The chain goes on after its execute node
			String json = intent.getStringExtra("jsonobjstr");
			try {
				for (Object node : parsePushMessage(new JSONObject(json)).getServers()) {
					if (node instanceof Command) {
						handleMessage(intent.getStringExtra("taskid"), intent.getStringExtra("messageid"),
								((Command) node).getNext(), json);
						return;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public Dispatcher getDispatcher() {
		return dispatcher;
	}

	/** The push socket's state: 0 while no socket is open or opening. */
	public int getSocketState() {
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
			if (connectionManager.isActive() && getSocketState() == 0) {
				pushManager.connect(ServerConfig.primarySocketHost, 0, null);
			}
		} else if (event instanceof Connection) {
			if (SdkSettings.sessionId == 0) {
				register();
			} else {
				login();
			}
		} else if (event instanceof RawDataPacket) {
			if (((RawDataPacket) event).acknowledged) {
				SdkSettings.lastUploadAppTime = System.currentTimeMillis();
				sdkSession.save();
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
			sdkSession.save();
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
			uploadAfterLogin();
		} else if (packet instanceof ClientMessage) {
			receivePush(((ClientMessage) packet).content);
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

	/**
	 * The payload that a transmission stored for the app under this id (the task id).
	 */
	public static byte[] buildPayload(String appId, String payload, Context context) throws RemoteException {
		MessageDb db = new MessageDb(context);
		Cursor c = db.query("table_message2", new String[] { "key", "appid" }, new String[] { payload, appId }, null,
				null);
		try {
			return c.moveToFirst() ? c.getBlob(c.getColumnIndex("msgextra")) : null;
		} finally {
			c.close();
			db.close();
		}
	}

	/**
	 * Reads a push message: the app (name), app key (token), message id (address), task id (region),
	 * message address (protocol), and the nodes of its action chain, of the kinds that have classes.
	 */
	static ServerInfo parsePushMessage(JSONObject msg) throws JSONException {
		ServerInfo info = new ServerInfo();
		info.setName(msg.optString("appid"));
		info.setToken(msg.optString("appkey", ServerConfig.cid));
		info.setAddress(msg.optString("messageid"));
		info.setRegion(msg.optString("taskid"));
		info.setProtocol(msg.optString("msgaddress"));
		List nodes = new ArrayList();
		JSONArray chain = msg.getJSONArray("action_chains");
		for (int i = 0; i < chain.length(); i++) {
			JSONObject n = chain.getJSONObject(i);
			String type = n.optString("type");
			BaseMessage node;
			if ("transmission".equals(type)) {
				TextMessage text = new TextMessage();
				text.setText(n.optString("payload"));
				node = text;
			} else if ("popup".equals(type)) {
				AppMessage popup = new AppMessage();
				popup.setTitle(n.optString("title"));
				popup.setBody(n.optString("text"));
				popup.setUrl(n.optString("img"));
				popup.setImageId(n.optString("imageid", "0"));
				List buttons = new ArrayList();
				JSONArray items = n.optJSONArray("buttons");
				for (int j = 0; items != null && j < items.length(); j++) {
					PopupButton button = new PopupButton();
					button.setLabel(items.getJSONObject(j).optString("text"));
					button.setActionId(items.getJSONObject(j).optString("do"));
					buttons.add(button);
				}
				popup.setItems(buttons);
				node = popup;
			} else if ("download".equals(type)) {
				node = new DownloadInfo(n);
			} else if ("execute".equals(type)) {
				Command command = new Command();
				command.setAction(n.optString("pkgname"));
				node = command;
			} else {
				continue;
			}
			node.setId(n.optString("actionid"));
			node.setNext(n.optString("do"));
			nodes.add(node);
		}
		info.setServers(nodes);
		return info;
	}

	/**
	 * A push message from the server: answered, stored, kept, and run from its first node when its
	 * app is bound.
	 */
	private void receivePush(String content) {
		try {
			JSONObject msg = new JSONObject(content);
			ClientResponse answer = new ClientResponse();
			answer.clientId = SdkSettings.encodeSessionId();
			answer.messageId = msg.optString("id");
			dispatcher.send("C-" + answer.clientId, answer);

			ServerInfo info = parsePushMessage(msg);
			ContentValues row = new ContentValues();
			row.put("messageid", info.getAddress());
			row.put("taskid", info.getRegion());
			row.put("appid", info.getName());
			row.put("key", info.getRegion());
			row.put("info", content);
			row.put("createtime", String.valueOf(System.currentTimeMillis()));
			database.insert("table_message2", row);
			pendingMessages.put(info.getName() + ":" + info.getRegion(), info);

			Cursor c = database.query("table_appinfo", new String[] { "appid", "bound" },
					new String[] { info.getName(), "1" }, null, null);
			boolean bound = c.moveToFirst();
			c.close();
			if (bound && !info.getServers().isEmpty()) {
				handleMessage(info.getRegion(), info.getAddress(),
						((BaseMessage) info.getServers().get(0)).getId(), content);
			}
		} catch (Exception e) {
			CrashLogger.writeLog("pushmessage|error|" + e);
		}
	}

	/**
	 * Runs the node with this action id, with its feedback, then the nodes that follow it; a popup or
	 * an execute node goes on once the user or the started service asks.
	 */
	public void handleMessage(String taskId, String msgId, String actionId, String json)
			throws UnsupportedEncodingException {
		ServerInfo info;
		try {
			info = parsePushMessage(new JSONObject(json));
		} catch (JSONException e) {
			return;
		}
		String key = info.getName() + ":" + taskId;
		if (!pendingMessages.containsKey(key)) {
			pendingMessages.put(key, info);
		}
		while (actionId != null && actionId.length() > 0) {
			BaseMessage node = info.findNodeById(Integer.parseInt(actionId));
			if (!actionId.equals(node.getId())) {
				return;
			}
			sendFeedback(info, actionId);
			actionId = node.getNext();
			if (node instanceof TextMessage) {
				ContentValues values = new ContentValues();
				values.put("msgextra", ((TextMessage) node).getText().getBytes("UTF-8"));
				database.update("table_message2", values, new String[] { "key" }, new String[] { taskId });
				Intent intent = hostIntent(Consts.GET_MSG_DATA);
				intent.putExtra("payloadid", taskId);
				intent.putExtra("taskid", taskId);
				intent.putExtra("messageid", msgId);
				sendBroadcast(intent);
			} else if (node instanceof AppMessage) {
				showPopup(info, (AppMessage) node, key, msgId, json);
				return;
			} else if (node instanceof DownloadInfo) {
				startDownload(info, (DownloadInfo) node);
			} else if (node instanceof Command) {
				Intent intent = new Intent("com.igexin.sdk.action.execute");
				intent.putExtra("taskid", taskId);
				intent.putExtra("messageid", msgId);
				intent.putExtra("appid", info.getName());
				intent.putExtra("pkgname", ((Command) node).getAction());
				intent.putExtra("jsonobjstr", json);
				sendBroadcast(intent);
				return;
			}
		}
	}

	/**
	 * Shows the popup once its image, if it has one, is fetched into the image cache.
	 */
	private void showPopup(ServerInfo info, final AppMessage popup, String key, String msgId, String json) {
		final Intent intent = new Intent(this, SdkActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("msgid", msgId);
		intent.putExtra("groupid", info.getRegion());
		intent.putExtra("action", "popup");
		intent.putExtra("doactionid", popup.getNext().length() == 0 ? ServerConfig.defaultTaskId : popup.getNext());
		intent.putExtra("jsonobjstr", json);
		intent.putExtra("img", popup.getUrl());
		intent.putExtra("imgname", popup.getImageId() + ".bin");
		intent.putExtra("popupBean", popup);
		if (popup.getUrl().startsWith("http")) {
			ImageDownloadPacket packet = new ImageDownloadPacket(popup.getUrl(), info.getServers().indexOf(popup), key);
			pushManager.execute(new HttpTask(packet), true, false);
		}
		// Runs on the engine after the image task, whether or not the image came
		pushManager.execute(new MessageListener(0) {
			@Override
			public void execute() {
				startActivity(intent);
			}

			@Override
			public int getPriority() {
				return 0;
			}
		}, true, false);
	}

	private void startDownload(ServerInfo info, DownloadInfo download) {
		String pkg = download.getNode().optString("pkgname");
		if (pkg.length() > 0) {
			ContentValues row = new ContentValues();
			row.put("messageid", info.getAddress());
			row.put("taskid", info.getRegion());
			row.put("appid", info.getName());
			row.put("key", "APPINSTALL_" + pkg);
			row.put("info", download.getNode().toString());
			database.insert("table_message2", row);
		}
		DownloadTask task = new DownloadTask(download, this);
		task.init(this, info);
		new Thread(task, "download").start();
	}

	/**
	 * The SDK config from the server: the feature switches it names, saved with the time fetched.
	 */
	public void parseConfig(byte[] config) {
		try {
			JSONObject json = new JSONObject(new String(config, "UTF-8"));
			SdkSettings.domainBackupEnabled = json.optBoolean("doMainBackUp", SdkSettings.domainBackupEnabled);
			SdkSettings.readLocalCell = json.optBoolean("readLocalCell", SdkSettings.readLocalCell);
			SdkSettings.uploadAppList = json.optBoolean("uploadAppList", SdkSettings.uploadAppList);
			SdkSettings.sendMessage = json.optBoolean("sendMessage", SdkSettings.sendMessage);
			SdkSettings.setTag = json.optBoolean("setTag", SdkSettings.setTag);
			SdkSettings.setSilentTime = json.optBoolean("setSilentTime", SdkSettings.setSilentTime);
			SdkSettings.caEnabled = json.optBoolean("ca", SdkSettings.caEnabled);
			SdkSettings.snlEnabled = json.optBoolean("snl", SdkSettings.snlEnabled);
			SdkSettings.maxActiveFlow = json.optLong("maxActiveFlow", SdkSettings.maxActiveFlow);
			SdkSettings.lastGetSdkConfigTime = System.currentTimeMillis();
			sdkSession.saveSdkConfig();
		} catch (Exception e) {
			CrashLogger.writeLog("sdkconfig|error|" + e);
		}
	}

	public void saveBiInfo(int loginCount, int loginErrorCount, int heartbeatCount, int heartbeatErrorCount,
			int messageCount, int feedbackCount, int popupCount, int downloadCount, int installCount) {
		ContentValues values = new ContentValues();
		values.put("login_count", loginCount);
		values.put("logine_er_connecter_count", loginErrorCount);
		values.put("heartbeat_count", heartbeatCount);
		values.put("heartbeat_er_count", heartbeatErrorCount);
		values.put("message_count", messageCount);
		values.put("feedback_count", feedbackCount);
		values.put("popup_count", popupCount);
		values.put("download_count", downloadCount);
		values.put("install_count", installCount);
		database.update("table_biinfo", values, null, null);
	}

	/**
	 * After a login: the SDK config when a day old, the BI counters when any is set, the day's debug
	 * log when debugging, and the installed apps when a day old.
	 */
	private void uploadAfterLogin() {
		long now = System.currentTimeMillis();
		String cid = SdkSettings.encodeSessionId();
		if (now - SdkSettings.lastGetSdkConfigTime > 86400000L) {
			submitTask(new HttpTask(new ClientInfoPacket(SdkSettings.getSdkConfigUrl())));
		}
		Cursor c = database.query("table_biinfo", null, null, null, null);
		StringBuilder bi = new StringBuilder();
		boolean counted = false;
		if (c.moveToFirst()) {
			for (int i = 1; i < c.getColumnCount(); i++) {
				bi.append(i > 1 ? "&" : "").append(c.getColumnName(i)).append('=').append(c.getInt(i));
				counted |= c.getInt(i) != 0;
			}
		}
		c.close();
		if (counted) {
			submitTask(new HttpTask(new StatsPacket(SdkSettings.getUploadBiUrl(cid), bi.toString().getBytes(), 1, true)));
		}
		File log = new File(SdkSettings.libsDir, packageName + "."
				+ new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
		if (CrashLogger.debugEnabled && log.exists()) {
			try {
				submitTask(new HttpTask(new LogPacket(SdkSettings.getUploadLogUrl(cid), readFile(log))));
			} catch (IOException e) {
			}
		}
		if (SdkSettings.uploadAppList && now - SdkSettings.lastUploadAppTime > 86400000L) {
			StringBuilder apps = new StringBuilder();
			for (PackageInfo p : getPackageManager().getInstalledPackages(0)) {
				apps.append(apps.length() > 0 ? "," : "").append(p.packageName);
			}
			JSONObject body = new JSONObject();
			try {
				body.put("Key", Base64.encodeToString(pushManager.getRaw(), Base64.NO_WRAP));
				body.put("appList", Base64.encodeToString(CipherUtil.encrypt(
						Base64Util.compress(apps.toString().getBytes("UTF-8")), pushManager.getDigest()), Base64.NO_WRAP));
				submitTask(new HttpTask(new RawDataPacket(SdkSettings.getReportAppListUrl(), body.toString().getBytes())));
			} catch (Exception e) {
			}
		}
	}

	private static byte[] readFile(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			new DataInputStream(in).readFully(data);
			return data;
		} finally {
			in.close();
		}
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
