package com.igexin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.config.store.SdkSettings;
import sdk.push.message.db.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class ServiceStartTest {

	static SdkMainService start(Application app) {
		GexinSdk.initialize(app, "cid-1", "alias-1", "app-1");
		Intent intent = shadowOf(app).getNextStartedService();
		return Robolectric.buildService(SdkMainService.class, intent).create().startCommand(0, 1).get();
	}

	static void await(String what, java.util.concurrent.Callable<Boolean> check) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!check.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	static boolean hasTable(SQLiteDatabase db, String name) {
		Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name=?", new String[] { name });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	@Test
	public void initializeStartsServiceLoadsSettingsAndKeepsSessionId() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		SdkMainService svc = start(app);
		assertSame(svc, SdkMainService.getInstance());
		await("settings loaded", () -> SdkSettings.registerId != null);
		SQLiteDatabase db = DatabaseHelper.open(app);
		assertTrue(hasTable(db, "config"));
		assertTrue(hasTable(db, "unSendData"));
		assertEquals(5, db.getVersion());

		SdkSettings.sessionId = 4242;
		svc.sdkSession.scheduleAddPhoneInfo();
		await("session saved", () -> {
			Cursor c = db.rawQuery("select id from config where id=1", null);
			try {
				return c.moveToFirst();
			} finally {
				c.close();
			}
		});

		SdkMainService second = start(app);
		assertSame(second, SdkMainService.getInstance());
		await("second init", () -> second.sdkSession != null);
		await("session id read back", () -> SdkSettings.sessionId == 4242);
	}
}
