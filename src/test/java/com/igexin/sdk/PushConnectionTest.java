/*
 * Checks the push connection's life cycle. The first start logs in with the stored session and
 * broadcasts the client id to the host app. A lost server is followed by a reconnect with the same
 * session and no new registration. Sending past a traffic limit posts exactly one check event.
 */
package com.igexin.sdk;

import static com.igexin.sdk.SdkTestSupport.await;
import static com.igexin.sdk.SdkTestSupport.hostBroadcasts;
import static com.igexin.sdk.SdkTestSupport.lastOnlineState;
import static com.igexin.sdk.SdkTestSupport.start;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import sdk.config.store.SdkSettings;
import sdk.protocol.core.io.packet.message.AuthRequest;
import sdk.push.connection.Dispatcher;
import sdk.push.connection.SdkEvent;

@RunWith(RobolectricTestRunner.class)
public class PushConnectionTest extends StubTestBase {
	@Test
	public void startRegistersOrLogsInAndTellsTheHostApp() throws Exception {
		startAndLogIn();
		assertEquals(1, stub.count("get login " + SdkSettings.sessionId));
		await("client id", () -> !hostBroadcasts(app, Consts.GET_CLIENTID).isEmpty());
		// The clientid extra must equal encodeSessionId of the session that logged in.
		assertEquals(SdkSettings.encodeSessionId(),
				hostBroadcasts(app, Consts.GET_CLIENTID).get(0).getStringExtra("clientid"));
	}

	@Test
	public void lostServerGivesOfflineThenReconnectsWithTheStoredSession() throws Exception {
		startAndLogIn();
		// Kept before the drop so that the reconnect's login line can be matched against the same
		// id.
		long sessionId = SdkSettings.sessionId;
		stub.close();
		await("offline", () -> Boolean.FALSE.equals(lastOnlineState(app)));

		stub = new SdkTestSupport.StubServer();
		stub.awaitLine("get login " + sessionId);
		assertEquals(0, stub.count("get register"));
		await("online again", () -> Boolean.TRUE.equals(lastOnlineState(app)));
	}

	@Test
	public void trafficPastTheFlowLimitPostsOneCheck() throws Exception {
		SdkMainService svc = startAndLogIn();
		AtomicInteger checks = new AtomicInteger();
		// Replaces the private dispatcher through reflection with one that only counts posts, so
		// the check event can be seen without being handled.
		Field dispatcher = SdkMainService.class.getDeclaredField("dispatcher");
		dispatcher.setAccessible(true);
		dispatcher.set(svc, new Dispatcher(SdkMainService.getConnection(), svc) {
			@Override
			public void post(SdkEvent event) {
				checks.incrementAndGet();
			}
		});
		SdkSettings.snlEnabled = true;
		// With the limit at 1 byte the first packet already passes it, and the second send over
		// the limit must not post again, which keeps the count at 1.
		SdkSettings.maxActiveFlow = 1;
		try {
			SdkMainService.getConnection().sendPacket("H-", new AuthRequest());
			SdkMainService.getConnection().sendPacket("H-", new AuthRequest());
		} finally {
			SdkSettings.snlEnabled = false;
			// Puts back 1048576 so that later tests are not throttled.
			SdkSettings.maxActiveFlow = 1048576;
		}
		assertEquals(1, checks.get());
	}
}
