/*
 * Checks SDK rules that need no message flow: silent hours, reconnect backoff with the gates that
 * stop it, and the size limits of the unsent store. at(hour) returns a time today at that hour and
 * keeps the current minutes, so the silent checks turn on the hour alone.
 */
package com.igexin.sdk;

import static com.igexin.sdk.SdkTestSupport.await;
import static com.igexin.sdk.SdkTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import sdk.config.store.SdkSettings;
import sdk.config.store.ServerConfig;
import sdk.config.store.UnSentDataStore;
import sdk.push.connection.ConnectionManager;
import sdk.push.model.CmdMessage;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	static long at(int hour) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		return c.getTimeInMillis();
	}

	@Test
	public void silentHoursMayWrapPastMidnightAndZeroHoursMeansNone() {
		SdkSettings.silentBegin = 22;
		// The second value acts as a length in hours: 22 plus 4 ends at 02:00, so 23 and 1 are
		// inside while 2 and 12 are outside.
		SdkSettings.silentEnd = 4;
		try {
			assertTrue(SdkSettings.isInSilentTime(at(23)));
			assertTrue(SdkSettings.isInSilentTime(at(1)));
			assertFalse(SdkSettings.isInSilentTime(at(2)));
			assertFalse(SdkSettings.isInSilentTime(at(12)));
			// A length of 0 turns silent time off, even at an hour after the start.
			SdkSettings.silentEnd = 0;
			assertFalse(SdkSettings.isInSilentTime(at(23)));
		} finally {
			SdkSettings.silentBegin = 0;
			SdkSettings.silentEnd = 0;
		}
	}

	@Test
	public void reconnectBacksOffAndIsGated() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SdkTestSupport.fresh(app);
		try (SdkTestSupport.StubServer stub = new SdkTestSupport.StubServer()) {
			ServiceController<SdkMainService> service = start(app);
			// Logged in, so that no reconnect of the service's own runs meanwhile
			await("online", () -> Boolean.TRUE.equals(SdkTestSupport.lastOnlineState(app)));
			ConnectionManager cm = SdkMainService.getConnection();
			// Starting from 0, the first delay is near 3000 ms with up to 10% jitter, that is 2700
			// to 3300.
			cm.retryDelay = 0;
			cm.scheduleReconnect();
			assertTrue(String.valueOf(cm.retryDelay), cm.retryDelay >= 2700 && cm.retryDelay <= 3300);
			// From 3 s without its jitter, so that the next bounds are 13 s and its 10%
			cm.retryDelay = 3000;
			cm.scheduleReconnect();
			assertTrue(cm.retryDelay >= 11700 && cm.retryDelay <= 14300);
			// At 1800000 ms the next delay stays within 10% of that same value, so the backoff
			// does not grow past it.
			cm.retryDelay = 1800000;
			cm.scheduleReconnect();
			assertTrue(cm.retryDelay <= 1980000 && cm.retryDelay >= 1620000);

			// Each gate below makes scheduleReconnect reset retryDelay to 0 instead of growing it:
			// SDK disabled, a device registered, or a block still running.
			ServerConfig.enableSdk = false;
			cm.scheduleReconnect();
			ServerConfig.enableSdk = true;
			assertEquals(0, cm.retryDelay);
			new DeviceRegistrar(app).register();
			cm.scheduleReconnect();
			assertEquals(0, cm.retryDelay);
			new DeviceRegistrar(app).clear();
			SdkSettings.blockEndTime = System.currentTimeMillis() + 60000;
			assertTrue(SdkSettings.isBlocked());
			cm.scheduleReconnect();
			assertEquals(0, cm.retryDelay);
			SdkSettings.blockEndTime = 0;
			assertFalse(SdkSettings.isBlocked());

			UnSentDataStore store = UnSentDataStore.getInstance();
			store.getUnSentList().clear();
			for (int i = 0; i < 5; i++) {
				store.addRecord(new CmdMessage(i, "tag", (byte) 2, i));
			}
			// Five tag records leave 3 in the list.
			assertEquals(3, store.getUnSentList().size());
			for (int i = 10; i < 40; i++) {
				store.addRecord(new CmdMessage(i, "feedback", (byte) 3, i));
			}
			// After 30 feedback records the list holds 15 entries in all.
			assertEquals(15, store.getUnSentList().size());
			// The store is a singleton shared with later tests, so it is emptied before the
			// service stops.
			store.getUnSentList().clear();
			service.destroy();
		}
	}
}
