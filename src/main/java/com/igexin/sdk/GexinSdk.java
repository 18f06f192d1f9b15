/*
 * Static front end for the push service. initialize stores the context, app id, customer id and
 * alias in this class and in ServerConfig, then starts SdkMainService with an intent carrying
 * them. Tag and feedback calls build JSON strings, queue them in UnSentDataStore as CmdMessage
 * records, and send them at once through the running SdkMainService's dispatcher. Setting calls
 * write SdkSettings fields and persist them through the service's sdkSession. bindService,
 * unbindService and refreshNet broadcast intents instead, so they need the stored context set
 * first.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;

import org.json.JSONObject;

import com.igexin.sdk.aidl.GexinSdkNetstat;
import com.igexin.sdk.aidl.Tag;
import com.igexin.traffic.TrafficStats;

import sdk.protocol.core.io.packet.message.AuthRequest;
import sdk.protocol.core.io.packet.message.ClientMessage;
import sdk.config.store.MessageDb;
import sdk.config.store.SdkSettings;
import sdk.config.store.ServerConfig;
import sdk.config.store.UnSentDataStore;
import sdk.push.connection.CommandType;
import sdk.push.connection.SdkEvent;
import sdk.push.model.CmdMessage;
import sdk.net.heartbeat.DailyTask;
import sdk.net.core.log.CrashLogger;

/**
 * 客户端SDK主接口类
 */
public class GexinSdk
{
	/**
	 * application context
	 */
	private static Context context = null;

	/**
	 * Returns whatever initialize or setcontext stored last; null before either has run.
	 */
	public static  final Context getcontext()
	{
		return context;
	}
	public static  final void setcontext(Context c)
	{
		context = c;
	}

	/**
	 * application id
	 */
	private static String appId = null;

	/**
	 * Time in ms of the last successful sendMessage; it drives the one-second throttle there.
	 */
	private static long lastSendTime = 0;
	/**
	 * Time in ms of the last successful setTag; it starts at 0, so the first call is never
	 * throttled.
	 */
	private static long lastSetTagTime = 0;

	public static String TERMINATE_SERVICE = "0";
	
	public static final void ensureInstall()
	{
	}

	public static final String getVersion()
	{
		return "1.5.6.0";
	}

	/**
	 * Fills the caller's object with the TrafficStats byte counters; ns must not be null.
	 */
	public static final void getNetstat(GexinSdkNetstat ns)
	{
		ns.inboundBytes = TrafficStats.getInboundBytes() ;
		ns.outboundBytes = TrafficStats.getOutboundBytes() ;
	}

	/**
	 * 启动SDK
	 * @param cxt activiy or service: generally, this would be this
	 * @param cid customer id assigned
	 * @param alias alias/keyword for customer client
	 * @param appId application id assigned for this SDK
	 */
	public static final void initialize(Context cxt, String cid, String alias, String appId)
	{
		// The fields are set before startService so they are in place when the service starts;
		// note that ServerConfig.clientId receives the app id, while the customer id goes to
		// ServerConfig.cid.
		context = cxt;
		GexinSdk.appId = appId;
		ServerConfig.clientId = appId;
		ServerConfig.cid = cid;
		ServerConfig.alias = alias;

		Intent intent = new Intent(context, SdkMainService.class);
		intent.putExtra("appid", appId);
		intent.putExtra("action", "com.igexin.action.initialize");
		intent.putExtra("packageName", cxt.getPackageName());
		cxt.startService(intent);
	}

	public static final void bindService(String appId)
	{
		// The app id travels in the "appID" extra of a broadcast with "package:" data; the stored
		// context must already be set.
		Uri packageURI = Uri.parse("package:");
		Intent intent = new Intent("com.gexin.action.bind", packageURI);
		Bundle bundle = new Bundle();
		bundle.putString("appID",appId);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}

	public static final void unbindService(String appId)
	{
		Uri packageURI = Uri.parse("package:");
		Intent intent = new Intent("com.gexin.action.unbind", packageURI);
		Bundle bundle = new Bundle();
		bundle.putString("appID",appId);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}
	
	/**
	 * 返回payload
	 * @param payload string message payload
	 */
	public static final byte[] getPayload(String payload)
	{
		// Returns null when payload is null, when initialize has not set appId, or when
		// buildPayload throws RemoteException.
		byte[] msg = null;
		if (payload == null || appId == null) {
			return null;
		}
		try {
			msg = SdkMainService.buildPayload(appId, payload, context);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * 客户端反馈接口
	 * 
	 * @param taskid 查询消息的key
	 * @param actionId 对应json key "actionid"
	 * @param msg 对应json key "result"
	 */
	public static final void feedbackAction(String taskid, int actionId, String msg)
	{
		MessageDb db = new MessageDb(context);
		String actionid = null;
		String messageid = null;
		String appid = null;
		// Only action ids from 10000 to 20000 inclusive do anything; other ids return without
		// sending.
		if(actionId >= MSG_REVISE_FLAG && actionId <= MSGEND_REVISE_FLAG) {//内部统计，actionid 10000 ~ 20000
			Cursor cursor = null;
			try {
				// Looks up the stored message row whose "key" equals taskid.
				cursor = db.query("table_message2", new String[]{"key"}, new String[]{taskid}, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					if(cursor.getCount() > 0) {
						actionid = cursor.getString(1);
						messageid = cursor.getString(2);
						appid = cursor.getString(3);
					}
					String appKey = ServerConfig.cid;
					long time = System.currentTimeMillis();
					// The current time in ms is used as both "id" and "timestamp", and cid goes
					// into "appkey". Only msg is JSON-escaped: a null msg becomes "null" through
					// String.valueOf and then the quoted string "\"null\"", while the cursor
					// values are concatenated as they are.
					String json = "{\"action\":\"pushmessage_feedback\"," +
							"\"appid\":\""+ appid + "\", " +
							"\"id\":\"" + time + "\", " +
							"\"appkey\":\"" + appKey + "\", " +
							"\"messageid\":\"" + actionid + "\"," +
							"\"taskid\":\"" + messageid + "\"," +						
							"\"actionid\": \"" + actionId + "\"," +
							"\"result\":" + JSONObject.quote(String.valueOf(msg)) + "," +
							"\"timestamp\":\"" + time + "\"}";
					
					// The record is queued with type byte 3, and the same JSON is then sent right
					// away on a "C-" channel named from the encoded session id.
					UnSentDataStore store = UnSentDataStore.getInstance();
					if (store != null) {
						CmdMessage cd = new CmdMessage(time, json, (byte) 3, time);
						store.addRecord(cd);
					}
					
					ClientMessage cm = new ClientMessage();
					cm.init();
					cm.sessionId = SdkSettings.encodeSessionId();
					cm.content = json;
					cm.sessionKey = SdkSettings.encodeSessionId();
					SdkMainService.getInstance().getDispatcher().send("C-" + SdkSettings.encodeSessionId(), cm);
				}
			} catch (Exception e) {
			}finally {
				// Any exception, including a missing service instance, is swallowed; the cursor
				// and database are still closed here.
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * 设置标签接口
	 * 
	 * @param tags
	 */
	public static final void addTag(Tag[] tags) {
		// Tags are joined with commas and JSON-quoted, so tags "a" and "b" become "\"a,b\"".
		// Unlike setTag, there is no SdkSettings.setTag check, count limit or one-hour limit here.
		String names = joinTagNames(tags, "addtag");
		if(names == null) {
			return;
		}
		long time = System.currentTimeMillis();
		String tagmsg = "{\"action\":\"set_tag\"," +
				"\"id\":\"" + time + "\", " +
				"\"appid\":\"" + ServerConfig.clientId + "\", " +
				"\"tags\":"+ JSONObject.quote(names) + "}";

		UnSentDataStore store = UnSentDataStore.getInstance();
		if (store != null) {
			// Tag records are queued with type byte 2; feedback records use 3.
			CmdMessage cd = new CmdMessage(time, tagmsg, (byte) 2, time);
			store.addRecord(cd);
		}
		
		// addTag is the only tag call that writes this "settag" log line.
		CrashLogger.writeLog("settag");
		
		ClientMessage cm = new ClientMessage();
		cm.init();
		cm.sessionId = SdkSettings.encodeSessionId();
		cm.content = tagmsg;
		cm.sessionKey = SdkSettings.encodeSessionId();
		SdkMainService.getInstance().getDispatcher().send("C-" + SdkSettings.encodeSessionId(), cm);
	}

	/**
	 * 移除标签
	 * 
	 * @param tags
	 */
	public static final void removeTag(Tag[] tags) {
		// Same flow as addTag but with action "remove_tag" and no log line.
		String names = joinTagNames(tags, "rmtag");
		if(names == null) {
			return;
		}
		long time = System.currentTimeMillis();
		String tagmsg = "{\"action\":\"remove_tag\"," +
				"\"id\":\"" + time + "\", " +
				"\"appid\":\"" + ServerConfig.clientId + "\", " +
				"\"tags\":"+ JSONObject.quote(names) + "}";

		UnSentDataStore store = UnSentDataStore.getInstance();
		if (store != null) {
			CmdMessage cd = new CmdMessage(time, tagmsg, (byte) 2, time);
			store.addRecord(cd);
		}

		ClientMessage cm = new ClientMessage();
		cm.init();
		cm.sessionId = SdkSettings.encodeSessionId();
		cm.content = tagmsg;
		cm.sessionKey = SdkSettings.encodeSessionId();
		SdkMainService.getInstance().getDispatcher().send("C-" + SdkSettings.encodeSessionId(), cm);
	}
	
	/**
	 * 设置标签接口API
	 * 
	 * @param tags
	 */
	public static final int setTag(Tag[] tags) {
		// When SdkSettings.setTag is off the result is 20005; more than 200 tags gives 20001; a
		// call within an hour of the last success gives 20002; otherwise 0.
		if(SdkSettings.setTag){
			
			if(tags.length > 200) {
				return Consts.SETTAG_ERROR_COUNT;
	
			}
			
			long nowTime = System.currentTimeMillis();
			// Example: a call 30 minutes after the last success finds lastSetTagTime later than
			// one hour ago and returns 20002; a call 61 minutes after it passes.
			if(lastSetTagTime > (nowTime - 1000 * 60 * 60)){//当前时间 距离上次设置标签的时间要大于一小时			
				return Consts.SETTAG_ERROR_FREQUENCY;
			}
			String name = joinTagNames(tags, "addtag");
			
			String tagmsg = "{\"action\":\"set_tag\"," +
					"\"id\":\"" + nowTime + "\", " +
					"\"appid\":\"" + ServerConfig.clientId + "\", " +
					"\"tags\":"+ JSONObject.quote(name) + "}";
	
			UnSentDataStore store = UnSentDataStore.getInstance();
			if (store != null) {
				CmdMessage cd = new CmdMessage(nowTime, tagmsg, (byte) 2, nowTime);
				store.addRecord(cd);
			}
			
			ClientMessage cm = new ClientMessage();
			cm.init();
			cm.sessionId = SdkSettings.encodeSessionId();
			cm.content = tagmsg;
			cm.sessionKey = SdkSettings.encodeSessionId();
			SdkMainService.getInstance().getDispatcher().send("C-" + SdkSettings.encodeSessionId(), cm);
			
			// The timestamp is updated only on this path, so rejected calls do not restart the
			// hour.
			lastSetTagTime = nowTime;
			
			return Consts.SETTAG_SUCCESS;
		}
		
		return Consts.SETTAG_ERROR_EXCEPTION;
	}

	/**
	 * Joins tag names with commas in array order, with no trailing comma; an empty array gives "",
	 * and tags itself must not be null.
	 */
	private static String joinTagNames(Tag[] tags, String cmd) 
	{
		int len = tags.length;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < len; i++) {
			buf.append(tags[i].getName());
			if (i < len - 1) {
				buf.append(",");
			}
		}
		return buf.toString();
	}


	
	/**
	 * Inclusive bounds of the action-id range that feedbackAction handles.
	 */
	private final static long MSG_REVISE_FLAG = 10000; //内部数据统计
	private final static long MSGEND_REVISE_FLAG = 20000;

	/**
	 * 刷新长连接
	 */
	public static final void refreshNet()
	{
		Uri packageURI = Uri.parse("package:");
		Intent intent = new Intent("com.gexin.action.server", packageURI);

		// The broadcast carries a list of two bundles, cmd 1 then cmd 2, under the "bundle" extra,
		// in that order.
		ArrayList<Bundle> arrayList = new ArrayList<Bundle>();  
		Bundle b1 = new Bundle();
			b1.putInt(Consts.CMD, 1);  
			arrayList.add(b1); 
			
		Bundle b2 = new Bundle();
			b2.putInt(Consts.CMD, 2);  
			arrayList.add(b2);  
			
				intent.putParcelableArrayListExtra("bundle", arrayList);
			context.sendBroadcast(intent);
	}
	
	/**
	 * 设置调试日志开关（无操作）
	 * @param bFlag 日志开关
	 */
	public static final void setLogEnable(boolean bFlag) {
	}

	/**
	 * 获取手机地址
	 * @return 总是返回空字符串
	 */
	public static final String getPhoneAddress()
	{
		return "";
	}
	
	/**
	 * 绑定手机地址（不支持）
	 * @return 总是返回false
	 */
	public static final boolean bindPhoneAddress()
	{
		return false;
	}
	
	/**
	 * 设置socket超时时间
	 * @param miSeconds
	 * @return 设置成功，true
	 */
	public static final boolean setSocketTimeout(int miSeconds)
	{
		// Returns false when no service is running or the value is negative; 0 is accepted. The
		// value is written to the field and through the setter, then persisted.
		SdkMainService svr = SdkMainService.getInstance();
		if(svr == null)
		{
			return false;
		}else if(miSeconds >= 0)
		{
			SdkSettings.socketTimeout = miSeconds;
			SdkSettings.setSocketTimeout(miSeconds);
			svr.sdkSession.save();
			CrashLogger.error("GexinSdk", "设置socket超时时间 :" + miSeconds);
			return true;
		}
		return false;
	}
	
	/**
	 * 设置静默时间，静默时间内不响应任何消息推送
	 * @param beginHour
	 * @param endHour
	 * @param packageName app包名
	 * @return true 设置成功，false 设置失败
	 */
	public static final boolean setSilentTime(int beginHour,int endHour, String packageName) {
		
		// Needs a running service and the SdkSettings.setSilentTime switch; each hour must lie in
		// 0–23, and begin greater than end (for example 22 to 6) is not rejected.
		if (SdkMainService.getInstance() == null || !SdkSettings.setSilentTime) {
			return false;
		}
		
		if(beginHour >= 0 && beginHour < 24 && endHour >= 0 && endHour <= 23) {
			SdkSettings.silentBegin = beginHour;
			SdkSettings.silentEnd = endHour;
			SdkMainService.getInstance().sdkSession.save();
			
			// The DailyTask is created and submitted once per process; later calls only call
			// scheduleDaily on it again, so the new hours take effect.
			if(SdkMainService.silentTimeTask == null)
			{
				SdkMainService.silentTimeTask = new DailyTask(SdkMainService.getInstance());
				SdkMainService.getInstance().submitTask(SdkMainService.silentTimeTask);
			}			
			SdkMainService.silentTimeTask.scheduleDaily();
			return true;
		}
		return false;
	}

	/**
	 * 设置心跳时间间隔
	 * @param seconds in seconds
	 * @return true
	 */
	public static final boolean setHeartbeatInterval(int seconds)
	{
		if(SdkMainService.getInstance() == null)
		{
			return false;
		}else if(seconds >= 0)
		{
			// A negative interval returns false; any other value is stored and persisted even when
			// no heartbeat is sent.
			SdkSettings.heartbeatInterval = seconds;

			SdkMainService.getInstance().sdkSession.save();

			// A heartbeat goes out only after init is done and more than 5000 ms since the last
			// one, so repeated calls within 5 s send at most one.
			if (SdkSettings.initDone &&
					System.currentTimeMillis() - SdkSettings.lastHeartbeatSendTime > 5000) {
				SdkSettings.lastHeartbeatSendTime = System.currentTimeMillis();

				int ret = SdkMainService.getInstance().getDispatcher().send("H-" + SdkSettings.encodeSessionId(), new AuthRequest());

				// A send result of -2 reports the SDK as offline and clears initDone, so later
				// calls skip the heartbeat until initDone is set again.
				if (ret == -2 && SdkSettings.initDone) {
					SdkMainService.getInstance().sendOnlineState(false);
					SdkSettings.initDone = false;
				}

			}

			return true;
		}
		return false;
	}
	
	/**
	 * 关闭SDK服务
	 */
	public static final void stopService(Context context, String packageName) {
		// Registration runs first, even when no service is running; the stop event is posted only
		// when an instance exists.
		new DeviceRegistrar(context).register();
		//关闭连接
		if(SdkMainService.getInstance() == null) {
			return;
		}
		SdkEvent e = new SdkEvent();
		e.setType(CommandType.stop);
		SdkMainService.getInstance().getDispatcher().post(e);
	}

	/**
	 * 上行数据
	 * @param id 消息ID
	 * @param data byte数组
	 */
	public static final boolean sendMessage(String id, byte[] data ) {
		// Checks run in order: null data, more than 4096 bytes (4096 is accepted, 4097 fails),
		// under 1000 ms since the last success, the SdkSettings.sendMessage switch, and a missing
		// service.
		long now = System.currentTimeMillis();
		if (data == null) {
			return false;
		}

		if (data.length > 4 * 1024) { //大于4k，返回失败
			return false;
		}

		if (now - lastSendTime < 1000) { //调用太频繁
			return false;
		}

		if( !SdkSettings.sendMessage) {
			return false;
		}

		if(SdkMainService.getInstance() == null) {
			return false;
		} else {
			if(SdkMainService.getInstance().sendMessage(id, data)) {
				// Only a successful send moves the timestamp, so failed attempts do not throttle
				// the next call.
				lastSendTime = now;
				return true;
			} else {
				return false;
			}
		}
	}    
}
