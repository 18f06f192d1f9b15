package com.igexin.sdk;

import static com.igexin.sdk.SdkTestSupport.await;
import static com.igexin.sdk.SdkTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import sdk.config.store.SdkSettings;
import sdk.push.message.db.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class ServiceStartTest {

	/**
	 * True when the query returns at least one row; the cursor is closed on every path.
	 */
	static boolean hasRow(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	@Test
	public void initializeStartsServiceLoadsSettingsAndKeepsSessionId() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		SdkTestSupport.fresh(app);
		// The host's handler is kept for restoring later, and the recorder is installed before
		// `start` so that the SDK's handler wraps it.
		Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
		AtomicReference<Throwable> crash = new AtomicReference<Throwable>();
		Thread.UncaughtExceptionHandler recorder = (t, e) -> crash.set(e);
		Thread.setDefaultUncaughtExceptionHandler(recorder);
		ServiceController<SdkMainService> first = start(app);
		assertSame(first.get(), SdkMainService.getInstance());
		// Polled because a non-null register id is the sign that settings have finished loading.
		await("settings loaded", () -> SdkSettings.registerId != null);
		// The SDK's crash handler hands a crash on to the one it replaced
		await("crash handler", () -> Thread.getDefaultUncaughtExceptionHandler() != recorder);
		RuntimeException boom = new RuntimeException("boom");
		// Invokes the installed handler directly on the test thread instead of throwing, so the
		// thread survives and the chained recorder can be checked.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
		assertSame(boom, crash.get());
		Thread.setDefaultUncaughtExceptionHandler(host);
		SQLiteDatabase db = DatabaseHelper.open(app);
		assertTrue(hasRow(db, "select name from sqlite_master where name='config'"));
		assertTrue(hasRow(db, "select name from sqlite_master where name='unSendData'"));
		// Version 5 is the schema version the helper opens the database with.
		assertEquals(5, db.getVersion());

		SdkSettings.sessionId = 4242;
		first.get().sdkSession.save();
		// The save is awaited rather than assumed, since the row with id 1 only shows up once it
		// is written.
		await("session saved", () -> hasRow(db, "select id from config where id=1"));
		// Destroying the first controller lets the next `start` build a fresh service instance.
		first.destroy();

		SdkMainService second = start(app).get();
		assertSame(second, SdkMainService.getInstance());
		await("second init", () -> second.sdkSession != null);
		await("session id read back", () -> SdkSettings.sessionId == 4242);
		// Through its first connection attempt, so that no start of its own comes after the destroy
		await("second started", () -> SdkMainService.getConnection().retryDelay > 0);
		// Called on the instance directly, since the second controller was not kept.
		second.onDestroy();
	}
}
