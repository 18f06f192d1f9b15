package com.igexin.sdk;

import static com.igexin.sdk.SdkTestSupport.await;
import static com.igexin.sdk.SdkTestSupport.lastOnlineState;
import static com.igexin.sdk.SdkTestSupport.start;

import android.app.Application;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import sdk.push.message.db.DatabaseHelper;

/**
 * A test against the stand-in server: empty settings, the stand-in running, and the service
 * destroyed afterwards.
 */
abstract class StubTestBase {
	Application app;
	SdkTestSupport.StubServer stub;
	/**
	 * Stays null until `startAndLogIn` runs, which is why teardown checks it.
	 */
	ServiceController<SdkMainService> service;

	@Before
	public void startStub() throws Exception {
		app = RuntimeEnvironment.getApplication();
		SdkTestSupport.fresh(app);
		stub = new SdkTestSupport.StubServer();
	}

	@After
	public void stopAll() throws Exception {
		stub.close();
		if (service != null) {
			service.destroy();
		}
	}

	SdkMainService startAndLogIn() throws Exception {
		service = start(app);
		// `Boolean.TRUE.equals` tolerates the null returned before any online-state broadcast,
		// waiting up to 40 seconds.
		await("online", () -> Boolean.TRUE.equals(lastOnlineState(app)));
		return service.get();
	}

	static String config(int id) {
		Cursor c = DatabaseHelper.open(RuntimeEnvironment.getApplication())
				.rawQuery("select value from config where id=?", new String[] { String.valueOf(id) });
		try {
			// Null when the config table has no row with that id.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
