package com.igexin.sdk;

import android.content.Context;

/**
 * Records that the host app stopped the SDK; while the record stands the SDK does not connect.
 * initialize clears it.
 */
public class DeviceRegistrar {
	private final Context context;

	public DeviceRegistrar(Context context) {
		this.context = context;
	}

	public void register() {
		context.getSharedPreferences("gexin_sdk", Context.MODE_PRIVATE).edit().putBoolean("stopped", true).commit();
	}

	public void clear() {
		context.getSharedPreferences("gexin_sdk", Context.MODE_PRIVATE).edit().remove("stopped").commit();
	}

	public boolean check() {
		return !context.getSharedPreferences("gexin_sdk", Context.MODE_PRIVATE).getBoolean("stopped", false);
	}
}
