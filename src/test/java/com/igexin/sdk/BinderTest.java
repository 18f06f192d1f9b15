/*
 * Calls the service's bound interface and a callback interface in two ways. One is the object
 * itself; the other is a proxy that can only use transact, so every call is written into a Parcel
 * and read back on the other side. The first test starts the service against the local stub server
 * and waits until it reports online. It then checks that parcelled calls reach the server, the
 * traffic counters and the shared settings. The second test needs no service.
 */
package com.igexin.sdk;

import static com.igexin.sdk.SdkTestSupport.await;
import static com.igexin.sdk.SdkTestSupport.lastOnlineState;
import static com.igexin.sdk.SdkTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.igexin.sdk.aidl.GexinMainServiceStub;
import com.igexin.sdk.aidl.GexinSdkNetstat;
import com.igexin.sdk.aidl.ICACallback;
import com.igexin.sdk.aidl.ICACallbackStub;
import com.igexin.sdk.aidl.IGexinMainService;
import com.igexin.sdk.aidl.Tag;
import com.igexin.traffic.TrafficStats;

@RunWith(RobolectricTestRunner.class)
public class BinderTest {

	/** A binder in another process, as a client sees it: no local interface, only transact. */
	static IBinder remote(final IBinder binder) {
		// A plain Binder with no attached interface answers queryLocalInterface with null, so
		// asInterface builds a proxy instead of returning the binder itself.
		return new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				// Forwards the raw transaction, so the target's onTransact reads the Parcel the
				// proxy wrote and writes its answer into the same reply Parcel.
				return binder.transact(code, data, reply, flags);
			}
		};
	}

	@Test
	public void boundClientCallsTheSdkLocallyAndThroughParcels() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SdkTestSupport.fresh(app);
		try (SdkTestSupport.StubServer stub = new SdkTestSupport.StubServer()) {
			ServiceController<SdkMainService> service = start(app);
			await("online", () -> Boolean.TRUE.equals(lastOnlineState(app)));
			IBinder binder = service.get().onBind(new Intent(app, SdkMainService.class));
			IGexinMainService local = GexinMainServiceStub.asInterface(binder);
			IGexinMainService proxy = GexinMainServiceStub.asInterface(remote(binder));
			// The bound object answers asInterface locally, so local is the binder itself, while
			// the wrapped binder yields a separate proxy.
			assertSame(binder, local);
			assertNotSame(local, proxy);

			assertEquals("1.5.6.0", local.getVersion());
			assertEquals("1.5.6.0", proxy.getVersion());
			assertEquals(Consts.SETTAG_SUCCESS, proxy.setTag(new Tag[] { new Tag("one"), new Tag("two") }));
			// setTag returns before the server has seen anything, so this waits for the request
			// carrying both names joined by a comma.
			stub.awaitLine("\"tags\":\"one,two\"");

			GexinSdkNetstat netstat = new GexinSdkNetstat();
			proxy.getNetstat(netstat);
			// getNetstat fills the caller's object from the reply Parcel, and both counts are
			// above zero because the login has already moved bytes each way.
			assertTrue(netstat.inboundBytes > 0 && netstat.outboundBytes > 0);
			assertEquals(TrafficStats.getInboundBytes(), netstat.inboundBytes);

			assertTrue(proxy.sendMessage("via-binder", "ping".getBytes()));
			stub.awaitLine("\"taskid\":\"via-binder\"");
			assertTrue(proxy.setHeartbeatInterval(300));
			assertEquals(300, sdk.config.store.SdkSettings.heartbeatInterval);
			assertFalse(proxy.bindPhoneAddress());
			assertEquals("", proxy.getPhoneAddress());
			// setHeartbeatInterval wrote the shared static directly, so it is set back to 0 for
			// later tests in the same JVM.
			sdk.config.store.SdkSettings.heartbeatInterval = 0;
			service.destroy();
		}
	}

	@Test
	public void callbackAnswersThroughItsProxy() throws Exception {
		ICACallbackStub callback = new ICACallbackStub() {
			@Override
			public boolean onAction(String action, String data, String extra, long time) {
				return "install".equals(action) && time == 42L;
			}

			@Override
			public boolean onState(int state) {
				return state == 1;
			}

			@Override
			public IBinder asBinder() {
				return this;
			}
		};
		// The result is a separate proxy, so each call below goes through transact and the stub's
		// onTransact before reaching onAction or onState.
		ICACallback proxy = ICACallbackStub.asInterface(callback);
		assertNotSame(callback, proxy);
		// The answer crosses back in the reply: "install" with time 42 gives true and "remove"
		// gives false, showing that the arguments and the boolean both survive marshalling.
		assertTrue(proxy.onAction("install", "d", "e", 42L));
		assertFalse(proxy.onAction("remove", "d", "e", 42L));
		assertTrue(proxy.onState(1));
		assertFalse(proxy.onState(0));
	}
}
