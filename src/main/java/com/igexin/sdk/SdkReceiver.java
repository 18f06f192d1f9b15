package com.igexin.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Hands the SDK's broadcasts to the service's handler: network changes as NETWORK_CHANGE_RECEIVE,
 * "com.gexin.action.server" as GEXINSDK_RECEIVER, all others as ACTION_RECEIVER.
 */
public class SdkReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ServiceMessageHandler handler = SdkMainService.handler;
		if (handler == null) {
			return;
		}
		String action = intent.getAction();
		int what = Consts.ACTION_RECEIVER;
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			what = Consts.NETWORK_CHANGE_RECEIVE;
		} else if ("com.gexin.action.server".equals(action)) {
			what = Consts.GEXINSDK_RECEIVER;
		}
		handler.sendMessage(handler.obtainMessage(what, intent));
	}
}
