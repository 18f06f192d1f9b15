package com.igexin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.igexin.sdk.SdkMainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Runs the example host app under Robolectric for -Dexample.seconds (default 30), playing
 * Android's part: it starts the services the app asks for and runs the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(ExampleActivity.class).setup();
		ServiceController<SdkMainService> service = null;
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("example.seconds", 30);
		while (System.currentTimeMillis() < end) {
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				if (service == null) {
					service = Robolectric.buildService(SdkMainService.class, intent).create();
				}
				service.withIntent(intent).startCommand(0, 1);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
