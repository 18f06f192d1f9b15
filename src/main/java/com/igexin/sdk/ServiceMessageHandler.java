/*
 * Routes messages posted to the SDK service's handler by msg.what. Start intents go to
 * handleIntent. Receiver intents are handled by action: package added or removed, bind or unbind,
 * actions named after this app's package, APK installs and execute tasks. Network changes drive
 * the heartbeat or config refresh. SDK receiver bundles become stop or start events on the
 * dispatcher. All branches work through the SdkMainService singleton and the static fields of
 * SdkSettings and ServerConfig.
 */
package com.igexin.sdk;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.protocol.core.io.packet.message.AuthRequest;
import sdk.pipeline.CallCache;
import sdk.config.store.SdkSettings;
import sdk.config.store.ServerConfig;
import sdk.push.model.ServerInfo;
import sdk.push.message.ConfigRequest;
import sdk.push.connection.CommandType;
import sdk.push.connection.SdkEvent;
import sdk.net.heartbeat.HeartbeatEvent;
import sdk.net.heartbeat.HeartbeatManager;

class ServiceMessageHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		SdkMainService sdkms = SdkMainService.getInstance();
        // Every branch treats msg.obj as an Intent, although the network-change branch never reads
        // it.
        Intent i = (Intent) msg.obj;
        
        if(msg.what == Consts.SERVICE_ONSTART) {
        	SdkMainService.getInstance().handleIntent(i, false);
        } else if (msg.what == Consts.ACTION_RECEIVER) {
        	String action = i.getAction();
    		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
    			String data = i.getDataString();
    			// Package intents carry data such as "package:name", so the package name is
    			// everything after the first colon.
    			int index = data.indexOf(":");
    			if (index != -1) {
    				boolean exist = false;
    				String pkgname = data.substring(index + 1);
    		        Cursor c = null;
    		        try{
    		        	// Looks up a stored install record keyed "APPINSTALL_" plus the package
    		        	// name. Its info column holds JSON, and the appid, messageid and taskid
    		        	// columns feed the feedback below.
    		        	c = sdkms.database.query("table_message2", new String[] {"key"}, new String[] { "APPINSTALL_" + pkgname }, null, null);
    		        	if ((c != null) && (c.moveToFirst())) {
    		        		exist = true;
    		        		String info = c.getString(c.getColumnIndex("info"));
    		        		boolean autoStart = false;
    		        		// A missing key or malformed info JSON makes getString throw, which
    		        		// leaves autoStart false.
    		        		try {
								JSONObject json = new JSONObject(info);
								String s = json.getString("is_autostart");
								if ("true".equalsIgnoreCase(s)) {
									autoStart = true;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
    		        		String appid = c.getString(c.getColumnIndex("appid"));
    		        		String messageId = c.getString(c.getColumnIndex("messageid"));
    		        		String taskId = c.getString(c.getColumnIndex("taskid"));
    		        		
    		        		// The ServerInfo setters carry feedback fields here: name holds the
    		        		// app id, token the cid, address the message id and region the task
    		        		// id.
    		        		ServerInfo feedbackServerInfo = new ServerInfo();
							feedbackServerInfo.setName(appid);
							feedbackServerInfo.setToken(ServerConfig.cid);
							feedbackServerInfo.setAddress(messageId);
							feedbackServerInfo.setRegion(taskId);
							feedbackServerInfo.setProtocol("17258000");
							
							// Code 10080 is sent for every matched install record. Code 10090 is
							// sent as well only when is_autostart is "true", in any case.
							sdkms.sendFeedback(feedbackServerInfo, "10080");
    		        		
    		        		if (autoStart) {
    		        			Intent intent = sdkms.getPackageManager().getLaunchIntentForPackage(pkgname);
    		        			
    		        			sdkms.sendFeedback(feedbackServerInfo, "10090");
    		        			
    		        			// A package whose process is already running is launched through a
    		        			// PendingIntent. Otherwise the launch intent is started directly.
    		        			if(sdkms.isProcessRunning(pkgname)){
    		            			PendingIntent pi = PendingIntent.getActivity(sdkms, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    		            			try { 
    		            				pi.send();
    		            			} catch (PendingIntent.CanceledException e){
    		            				//do nothing
    		            			}
    		            		} else {
    		            			sdkms.startActivity(intent);
    		            		}
    		        		}
    		        	}
    		        } catch(Exception e) {
		        		// do nothing
		        	} finally {
		                if (c != null)
		                    c.close();
		            }
		        	// exist is set before any feedback or launch step, so a found record is
		        	// deleted even if those steps threw.
		        	if(exist) {
		        		// the install record is handled, remove it
		        		sdkms.database.delete("table_message2", new String[] {"key"}, new String[] { "APPINSTALL_" + pkgname });
		        	}
    			}
    		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
    			// when app uninstall,unbind app's id
    			String data = i.getDataString();
    			int index = data.indexOf(":");
    			if (index != -1) {
    				String pkgname = data.substring(index + 1);
    		        // Unbinds only when the removed package maps to a non-empty app id.
    		        String appId = sdkms.getAppIdByPackage(pkgname);
    				if(appId != null && !"".equals(appId)){
    					sdkms.unbindApp(appId);
    				}
    			}
    		} else if ("com.gexin.action.bind".equals(action)) {
    			Bundle bundle = i.getExtras();
    			String app = bundle.getString("appID");
    			
    			Cursor cursor = null;
    			try{
    				// Binds only app ids that already have a row in table_appinfo. Unknown ids are
    				// ignored.
    				cursor = sdkms.database.query("table_appinfo", new String[]{"appid"}, new String[]{app}, null, null);
    				if(cursor != null && cursor.getCount() > 0) {
    					sdkms.bindApp(app);
    				}
    			}
    			catch(Exception e) {
    				//do nothing
    			} finally {
    				if(cursor != null)
    					cursor.close();
    			}
    			
    		}else if ("com.gexin.action.unbind".equals(action)) {
    			Bundle bundle = i.getExtras();
    			String app = bundle.getString("appID");
    			
    			Cursor cursor = null;
    			try{
    				// Same guard as bind: only app ids present in table_appinfo are unbound.
    				cursor = sdkms.database.query("table_appinfo", new String[]{"appid"}, new String[]{app}, null, null);
    				if(cursor != null && cursor.getCount() > 0) {
    					sdkms.unbindApp(app);
    				}
    			}
    			catch(Exception e) {
    				//do nothing
    			} finally {
    				if(cursor != null)
    					cursor.close();
    			}
    			
    		} else if (sdkms.getPackageName().equals(action)) {
    			Bundle bundle = i.getExtras();
    			String msgId = bundle.getString("msgId");
    			String jsonObjStr = bundle.getString("jsonobjstr");
    			// Bundle.getInt yields 0 when the key is absent, so a missing nextActionId is
    			// passed on as "0".
    			int nextActionId = bundle.getInt("nextActionId");
    			int notifId = bundle.getInt("notifID");
    			String taskId = bundle.getString("groupId");
    			NotificationManager manager = (NotificationManager) sdkms.getSystemService(Context.NOTIFICATION_SERVICE);
    	        manager.cancel(notifId);
    	        
    	        try {
    	        	sdkms.handleMessage(taskId, msgId, String.valueOf(nextActionId), jsonObjStr);
    	        } catch (UnsupportedEncodingException e) {

    	        }
    		} else if ("com.igexin.sdk.action.INSTALL".equals(action)) {
    			Bundle bundle = i.getExtras();
    			String appId = bundle.getString("appId");
    			// Requests for another client id are dropped. A null appId is dropped as well,
    			// because equals(null) is false.
    			if (!ServerConfig.clientId.equals(appId)) {
    				return;
    			}
    			String appKey = bundle.getString("appKey");
    			String messageId = bundle.getString("messageId");
    			String taskId = bundle.getString("taskId");
    			String msgAddress = bundle.getString("msgAddress");
    			
    			ServerInfo installServerInfo = new ServerInfo();
    			installServerInfo.setName(appId);
    			installServerInfo.setToken(appKey);
    			installServerInfo.setAddress(messageId);
    			installServerInfo.setRegion(taskId);
    			installServerInfo.setProtocol(msgAddress);
    			// Feedback 10070 goes out before the install screen opens, so it is sent even if
    			// starting the activity later fails.
    			sdkms.sendFeedback(installServerInfo, "10070");
    			String uri = bundle.getString("uri");
    			
    			Uri packageUri = Uri.parse(uri);  
		        Intent installIntent = new Intent(Intent.ACTION_VIEW);
		        // Opening the URI with the APK MIME type asks the system to show its package
		        // installer.
		        installIntent.setDataAndType(packageUri, "application/vnd.android.package-archive");  
		        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Service
		        // context rather than an Activity.
		        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        
		        sdkms.startActivity(installIntent);
    		} else if ("com.igexin.sdk.action.execute".equals(action)) {
    			Bundle bundle = i.getExtras();
    			String taskid = bundle.getString("taskid");
    			String messageid = bundle.getString("messageid");
    			String appId = bundle.getString("appid");
    			String pkgname = bundle.getString("pkgname");
    			String jsonObjStr = bundle.getString("jsonobjstr");
    			
    			if (sdkms == null) {
    				return;
    			}
    			
				// The key "EXEC_" plus the task id is the deduplication key for this task in
				// table_message2.
				final String execTaskKey = "EXEC_" + taskid;
				ContentValues contentValues = new ContentValues();
				contentValues.put("taskid", taskid);
				contentValues.put("appid", appId);
				contentValues.put("key", execTaskKey);
				
				Time curtime = new Time();
			    curtime.setToNow();
			    // format2445 yields a yyyyMMddTHHmmss string, and the first 8 characters keep only
			    // the yyyyMMdd date part.
			    String strCurTime = curtime.format2445().substring(0, 8);
				contentValues.put("createtime", strCurTime);
				
    			Cursor cursor = null;
    			try {
					// each exec task is handled only once
					cursor = sdkms.database.query("table_message2", new String[]{"key"}, new String[]{execTaskKey}, null, null);
					// A null cursor or any existing row ends here, so each task id runs at most
					// once. The row is inserted before execution, so a later failure still leaves
					// it marked as handled.
					if (cursor == null || 0 != cursor.getCount()) {
						return;
					}
					sdkms.database.insert("table_message2", contentValues);	
	    			// Only tasks addressed to this package start the service, and only when both
	    			// ids are present. Other tasks are just recorded.
	    			if(pkgname.equals(sdkms.getPackageName())) {
	    				if(messageid != null && taskid != null) {
	        				Intent execTaskIntent = new Intent(sdkms.getApplicationContext(), SdkMainService.class);
	        				execTaskIntent.putExtra("action", "com.igexin.sdk.action.execute");
	        				execTaskIntent.putExtra("taskid", taskid);
	        				execTaskIntent.putExtra("messageid", messageid);
	        				execTaskIntent.putExtra("jsonobjstr", jsonObjStr);
	               			sdkms.getApplicationContext().startService(execTaskIntent);
	        			}	
	    			} 
    			} catch (Exception e) {
    				// do nothing
    			} finally {
    				if (cursor != null) {
    					cursor.close();
    				}
    			}
    		}
        }else if (msg.what == Consts.NETWORK_CHANGE_RECEIVE) {
    	    // Network changes are ignored until the CallCache singleton exists.
    	    if(null == CallCache.getInstance())
    	    	return;
    	    HeartbeatManager.getInstance().onHeartbeatEvent(HeartbeatEvent.NETWORK_SWITCH);
    	    // Before init is done, the heartbeat interval is zeroed and, when service, push
    	    // manager and connection all exist, a ConfigRequest is stored and refreshed.
    	    if (! SdkSettings.initDone) {
				sdkms.getDispatcher().heartbeatInterval = 0L;
				if(SdkMainService.getInstance() != null && SdkMainService.getInstance().pushManager != null && SdkMainService.getConnection() != null){
					CallCache.getInstance().setStore(new ConfigRequest());
					CallCache.getInstance().refresh();
				}
			} else {
				// at most one check every 5 seconds
				if ((System.currentTimeMillis() - SdkSettings.lastHeartbeatSendTime) > 5000L) {
					// The timestamp is updated before the send, so a failed send still uses up the
					// 5-second window.
					SdkSettings.lastHeartbeatSendTime = System.currentTimeMillis();
					if(SdkMainService.getInstance() != null && SdkMainService.getInstance().pushManager != null && SdkMainService.getConnection() != null){
						// A result of -2 reports offline and clears initDone, so the next network
						// change takes the config-request path instead.
						if (SdkMainService.getInstance().getDispatcher().send("H-" + SdkSettings.encodeSessionId(), new AuthRequest()) == -2) {
							if (SdkSettings.initDone) {
								SdkMainService.getInstance().sendOnlineState(false);
								SdkSettings.initDone = false;
							}
						}
					}
				}
			}
    	} else if(msg.what == Consts.GEXINSDK_RECEIVER && !new DeviceRegistrar(sdkms).check()) {
		    return;
	    } else if (msg.what == Consts.GEXINSDK_RECEIVER) {
			// refreshNet: the commands run in order, 1 closes the connection and 2 opens it
			ArrayList<Bundle> bundles = i.getParcelableArrayListExtra("bundle");
			for (Bundle b : bundles) {
				SdkEvent event = new SdkEvent();
				// Only a CMD of 1 maps to stop. Every other value, not just 2, maps to start, and
				// events are posted in list order.
				event.setType(b.getInt(Consts.CMD) == 1 ? CommandType.stop : CommandType.start);
				sdkms.getDispatcher().post(event);
			}
		}
	}
}
