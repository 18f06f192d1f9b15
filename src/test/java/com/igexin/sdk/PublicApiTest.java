/*
 * Drives the SDK's public static API against a logged-in service and the stub server. Each test
 * checks both the immediate return code and what later reaches the server or the settings file.
 * Saves and sends run in the background, so most checks poll with await. The settings, the
 * silent-time task and the unsent store are static and outlive a test, so tearDown zeroes the ones
 * these tests change, and flags are put back in finally blocks.
 */
package com.igexin.sdk;

import static com.igexin.sdk.SdkTestSupport.await;
import static com.igexin.sdk.SdkTestSupport.lastOnlineState;
import static com.igexin.sdk.SdkTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.igexin.sdk.aidl.Tag;

import sdk.base.core.task.MessageListener;
import sdk.config.store.SdkSettings;
import sdk.config.store.ServerConfig;
import sdk.config.store.UnSentDataStore;
import sdk.push.message.db.DatabaseHelper;
import sdk.push.model.CmdMessage;

@RunWith(RobolectricTestRunner.class)
public class PublicApiTest extends StubTestBase {
	@After
	public void tearDown() throws Exception {
		SdkSettings.heartbeatInterval = 0;
		SdkSettings.silentBegin = 0;
		SdkSettings.silentEnd = 0;
		SdkMainService.silentTimeTask = null;
	}

	@Test
	public void tagsSentOfflineStayUnsentAndGoOutAfterReconnect() throws Exception {
		startAndLogIn();
		stub.close();
		// Waiting for offline first makes addTag take the offline path, which stores the request
		// instead of sending it.
		await("offline", () -> Boolean.FALSE.equals(lastOnlineState(app)));
		GexinSdk.addTag(new Tag[] { new Tag("red"), new Tag("blue") });
		assertTrue(unsent("red,blue"));

		stub = new SdkTestSupport.StubServer();
		stub.awaitLine("\"tags\":\"red,blue\"");
		// A new stub lets the service reconnect and resend the stored request, after which its
		// entry leaves the unsent store.
		await("answered row removed", () -> !unsent("red,blue"));
	}

	@Test
	public void setTagRules() throws Exception {
		startAndLogIn();
		// An array of 201 nulls is refused for its size alone, so the count check comes before any
		// entry is read.
		assertEquals(Consts.SETTAG_ERROR_COUNT, GexinSdk.setTag(new Tag[201]));
		assertEquals(Consts.SETTAG_SUCCESS, GexinSdk.setTag(new Tag[] { new Tag("a") }));
		stub.awaitLine("\"action\":\"set_tag\"");
		// A second set right after an accepted one is refused for frequency.
		assertEquals(Consts.SETTAG_ERROR_FREQUENCY, GexinSdk.setTag(new Tag[] { new Tag("b") }));
		SdkSettings.setTag = false;
		try {
			assertEquals(Consts.SETTAG_ERROR_EXCEPTION, GexinSdk.setTag(new Tag[] { new Tag("c") }));
		} finally {
			SdkSettings.setTag = true;
		}
	}

	@Test
	public void sendMessageReachesServerAndChecksItsInput() throws Exception {
		startAndLogIn();
		assertFalse(GexinSdk.sendMessage("m0", null));
		assertFalse(GexinSdk.sendMessage("m0", new byte[4097]));
		assertTrue(GexinSdk.sendMessage("m1", "hi".getBytes()));
		// A second send straight after an accepted one is refused, even with a new task id.
		assertFalse(GexinSdk.sendMessage("m2", "again".getBytes()));
		// The data goes out Base64-encoded: the bytes of "hi" become aGk=.
		stub.awaitLine("\"extraData\":\"aGk=\"");
	}

	@Test
	public void feedbackActionSendsTheStoredMessagesIds() throws Exception {
		SdkMainService svc = startAndLogIn();
		ContentValues row = new ContentValues();
		row.put("messageid", "msg-7");
		row.put("taskid", "task-7");
		row.put("appid", "app-1");
		row.put("key", "task-7");
		// This row ties task-7 to msg-7, and the feedback must find it by task id.
		svc.database.insert("table_message2", row);

		// Action id 30000 produces no feedback, while 10001 is sent with the stored message and
		// task ids.
		GexinSdk.feedbackAction("task-7", 30000, "ignored");
		GexinSdk.feedbackAction("task-7", 10001, "done");
		stub.awaitLine("pushmessage_feedback");
		assertEquals(1, stub.count("\"messageid\":\"msg-7\",\"taskid\":\"task-7\",\"actionid\": \"10001\""));
		assertEquals(0, stub.count("ignored"));
	}

	@Test
	public void heartbeatIntervalIsSavedAndUsed() throws Exception {
		// Starting with no server lets the interval be set and saved while no login is possible.
		// The new stub must then receive at least three heartbeats at 1 s.
		stub.close();
		service = start(app);
		await("settings loaded", () -> SdkMainService.getConnection() != null && SdkMainService.getConnection().isActive());
		assertTrue(GexinSdk.setHeartbeatInterval(1));
		await("saved", () -> "1".equals(config(24)));

		stub = new SdkTestSupport.StubServer();
		await("heartbeats each second", () -> stub.count("get heartbeat") >= 3);
	}

	@Test
	public void socketTimeoutIsSavedAndReadAfterRestart() throws Exception {
		startAndLogIn();
		// The app list's answer is the login's last save to be queued
		await("app list time saved", () -> config(14) != null);
		assertTrue(GexinSdk.setSocketTimeout(30));
		assertEquals(30, ServerConfig.socketTimeout);
		await("saved", () -> "30".equals(config(37)));
		service.destroy();
		// A save reads the settings when it runs, so those still queued on the old engine run before they are cleared
		CountDownLatch drained = new CountDownLatch(1);
		// Its execute only counts the latch down, so reaching zero marks the point where the work
		// queued before it has run.
		service.get().submitTask(new MessageListener(0) {
			@Override
			public void execute() {
				drained.countDown();
			}

			@Override
			public int getPriority() {
				return 0;
			}
		});
		assertTrue(drained.await(40, TimeUnit.SECONDS));
		// Zeroing both copies in memory makes the check after the restart prove that 30 was read
		// back from storage.
		SdkSettings.socketTimeout = 0;
		ServerConfig.socketTimeout = 15;

		service = start(app);
		await("read back", () -> SdkSettings.socketTimeout == 30 && ServerConfig.socketTimeout == 30);
	}

	@Test
	public void silentTimeStopsTheConnectionUntilItEnds() throws Exception {
		startAndLogIn();
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// A silent period starting this hour for 2 hours covers the present, so the connection
		// closes; a length of 0 then ends it and the service logs in again.
		assertTrue(GexinSdk.setSilentTime(hour, 2, app.getPackageName()));
		await("saved", () -> String.valueOf(hour).equals(config(22)) && "2".equals(config(23)));
		stub.awaitLine("closed");
		await("offline", () -> Boolean.FALSE.equals(lastOnlineState(app)));

		assertTrue(GexinSdk.setSilentTime(hour, 0, app.getPackageName()));
		await("login again", () -> stub.count("get login") == 2);
	}

	@Test
	public void stopServiceClosesUntilInitializeIsCalledAgain() throws Exception {
		startAndLogIn();
		GexinSdk.stopService(app, app.getPackageName());
		stub.awaitLine("closed");
		// After five seconds there is still only one login, which shows that no reconnect followed
		// stopService.
		Thread.sleep(5000);
		assertEquals(1, stub.count("get login"));

		GexinSdk.initialize(app, "cid-1", "alias-1", "app-1");
		// initialize asks for a service start, which Robolectric only records, so the test
		// delivers that intent to the running service by hand.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		await("login again", () -> stub.count("get login") == 2);
	}

	@Test
	public void refreshNetClosesAndOpensTheConnection() throws Exception {
		startAndLogIn();
		GexinSdk.refreshNet();
		await("closed and logged in again", () -> stub.count("closed") == 1 && stub.count("get login") == 2);
	}

	@Test
	public void bindUnbindAndPackageRemovalMarkTheApp() throws Exception {
		SdkMainService svc = startAndLogIn();
		GexinSdk.unbindService("app-1");
		await("unbound", () -> bound(svc, "app-1") == 0);
		GexinSdk.bindService("app-1");
		await("bound", () -> bound(svc, "app-1") == 1);
		// Removing the host's own package marks app-1 unbound in the table.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + app.getPackageName())));
		await("unbound by removal", () -> bound(svc, "app-1") == 0);
	}

	/**
	 * True when the data of any stored message contains the text; each entry is cast to
	 * CmdMessage.
	 */
	static boolean unsent(String text) {
		for (Object o : UnSentDataStore.getInstance().getUnSentList()) {
			if (((CmdMessage) o).getData().contains(text)) {
				return true;
			}
		}
		return false;
	}

	static int bound(SdkMainService svc, String appId) {
		Cursor c = svc.database.query("table_appinfo", new String[] { "appid" }, new String[] { appId }, null, null);
		try {
			// Gives -1 when no row exists for the app id, otherwise the stored bound value, 1 or 0
			// in these tests.
			return c.moveToFirst() ? c.getInt(c.getColumnIndex("bound")) : -1;
		} finally {
			c.close();
		}
	}
}
