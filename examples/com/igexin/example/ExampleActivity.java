package com.igexin.example;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.igexin.sdk.Consts;
import com.igexin.sdk.GexinSdk;

/**
 * The host app's part: starts the SDK and prints what the SDK broadcasts to it.
 */
public class ExampleActivity extends Activity {
	static final String APP_ID = "example-app";

	static class SdkBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getIntExtra(Consts.CMD_ACTION, 0)) {
			case Consts.GET_CLIENTID:
				System.out.println("clientid=" + intent.getStringExtra("clientid"));
				break;
			case Consts.GET_SDKONLINESTATE:
				System.out.println("online=" + intent.getBooleanExtra("onlineState", false));
				break;
			case Consts.GET_MSG_DATA:
				byte[] payload = GexinSdk.getPayload(intent.getStringExtra("payloadid"));
				System.out.println("payload=" + (payload == null ? null : new String(payload)));
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(new SdkBroadcastReceiver(), new IntentFilter("com.igexin.sdk.action." + APP_ID),
				Context.RECEIVER_NOT_EXPORTED);
		GexinSdk.initialize(this, "example-cid", "example-alias", APP_ID);
	}
}
