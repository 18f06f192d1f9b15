package com.igexin.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import sdk.config.store.UnSentDataStore;
import sdk.push.message.db.DatabaseHelper;

/**
 * Starts the SDK as the host app and Android would, and runs the stand-in push server
 * (stubs/PushServer.java) as its own process.
 */
class SdkTestSupport {
	static final int PORT = 52240;
	static final int HTTP_PORT = 52241;
	static final String FILES = "target/stub-files";

	/**
	 * The settings database, the unsent store and setTag's last time are one per process, so each
	 * test starts them empty.
	 */
	static void fresh(Application app) throws Exception {
		// `getDeclaredField` with `setAccessible` lets the test write the field whatever its
		// access, and `setLong(null, ...)` works only because the field is static.
		java.lang.reflect.Field lastSetTag = GexinSdk.class.getDeclaredField("lastSetTagTime");
		lastSetTag.setAccessible(true);
		lastSetTag.setLong(null, 0L);
		// Dropping the tables rather than emptying them leaves the SDK to recreate them on start,
		// which ServiceStartTest checks.
		DatabaseHelper.open(app).execSQL("drop table if exists config");
		DatabaseHelper.open(app).execSQL("drop table if exists unSendData");
		// The store may not exist yet in this process; only an existing instance's list is
		// cleared.
		if (UnSentDataStore.getInstance() != null) {
			UnSentDataStore.getInstance().getUnSentList().clear();
		}
	}

	static ServiceController<SdkMainService> start(Application app) {
		GexinSdk.initialize(app, "cid-1", "alias-1", "app-1");
		// Under Robolectric, `initialize` only records the service intent, so it is taken here and
		// fed to `buildService`, then `onCreate` and `onStartCommand` run with flags 0 and startId
		// 1.
		Intent intent = shadowOf(app).getNextStartedService();
		return Robolectric.buildService(SdkMainService.class, intent).create().startCommand(0, 1);
	}

	static void await(String what, Callable<Boolean> check) throws Exception {
		// Default limit of 40 seconds.
		await(40, what, check);
	}

	static void await(int seconds, String what, Callable<Boolean> check) throws Exception {
		// Uses wall-clock time, not Robolectric's clock, so the limit holds even while the main
		// looper is idled.
		long end = System.currentTimeMillis() + 1000L * seconds;
		while (!check.call()) {
			// Runs main-thread work the SDK has posted so the condition can become true; the check
			// itself always runs on the test thread.
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				// The current reconnect delay is added so a timeout shows whether the SDK was
				// backing off.
				throw new AssertionError("timed out waiting for " + what + "; reconnect delay "
						+ (SdkMainService.getConnection() == null ? "-" : SdkMainService.getConnection().retryDelay));
			}
			Thread.sleep(20);
		}
	}

	/** The SDK's broadcasts to the host app carrying the given code, in the order sent. */
	static List<Intent> hostBroadcasts(Application app, int code) {
		List<Intent> found = new ArrayList<Intent>();
		// Iterates over a copy, so broadcasts recorded while this loops don't disturb the
		// iteration.
		for (Intent i : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
			// Intents without the extra read as 0, so asking for code 0 would also match them.
			if (i.getIntExtra(Consts.CMD_ACTION, 0) == code) {
				found.add(i);
			}
		}
		return found;
	}

	static Boolean lastOnlineState(Application app) {
		List<Intent> states = hostBroadcasts(app, Consts.GET_SDKONLINESTATE);
		// Null means no online-state broadcast yet; otherwise the newest one decides, and a
		// missing extra reads as false.
		return states.isEmpty() ? null : states.get(states.size() - 1).getBooleanExtra("onlineState", false);
	}

	static class StubServer implements AutoCloseable {
		final Process process;
		final Writer stdin;
		/**
		 * Appended to by the reader thread and read by the test thread, hence a copy-on-write
		 * list.
		 */
		final List<String> lines = new CopyOnWriteArrayList<String>();

		StubServer() throws Exception {
			new java.io.File(FILES).mkdirs();
			process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PushServer.java",
					String.valueOf(PORT), String.valueOf(HTTP_PORT), FILES, FILES + "/sdkconfig.json")
					.redirectErrorStream(true).start();
			stdin = new OutputStreamWriter(process.getOutputStream(), "UTF-8");
			// Read errors end the thread silently, and as a daemon it never keeps the test JVM
			// alive.
			Thread reader = new Thread(() -> {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
					String line;
					while ((line = in.readLine()) != null) {
						lines.add(line);
					}
				} catch (Exception e) {
				}
			});
			reader.setDaemon(true);
			reader.start();
			awaitLine("http on");
		}

		int count(String fragment) {
			int n = 0;
			for (String l : lines) {
				if (l.contains(fragment)) {
					n++;
				}
			}
			return n;
		}

		void awaitLine(String fragment) throws Exception {
			// Long enough for a reconnect that the back-off put at 3 s, then 13 s and 23 s later
			await(90, "stub line " + fragment, () -> count(fragment) > 0);
		}

		void push(String line) throws Exception {
			// Each write becomes one push to every logged-in client; a line containing a newline
			// would become two pushes.
			stdin.write(line + "\n");
			stdin.flush();
		}

		@Override
		public void close() throws Exception {
			process.destroy();
			process.waitFor();
		}
	}
}
