/*
 * Worker thread that initializes the SDK. Only once client id, cid and alias are all set does it
 * install the message handler, set service state 1 and handle the starting intent.
 */
package com.igexin.sdk;

import android.content.Intent;
import android.os.Looper;

import sdk.config.store.ServerConfig;

class ServiceStartThread extends Thread{
	
	private Intent intent;
	
	public ServiceStartThread(Intent intent) {
		this.intent = intent;
	}
	
	@Override
	public void run() {
		// The looper must be prepared before the Handler is created so the handler binds to this
		// thread. loop() then blocks here processing its messages.
		Looper.prepare();
		
		SdkMainService.getInstance().initSdk();		
		if (ServerConfig.clientId != null && ServerConfig.cid != null && ServerConfig.alias != null) {
			SdkMainService.handler =  new ServiceMessageHandler();
			SdkMainService.serviceState = 1; 
			SdkMainService.getInstance().handleIntent(intent, true);
		}
		Looper.loop();
	}
}
