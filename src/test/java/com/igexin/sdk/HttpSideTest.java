/*
 * Checks the SDK's HTTP-side work after a login against the stub server. It covers a fetched
 * config that turns tags off, the failed-connection counter kept in a database table, upload of
 * the debug log, and the installed-app report. The base class starts the service and logs in.
 * tearDown deletes the config file and puts back the shared statics, because both outlive a single
 * test.
 */
package com.igexin.sdk;

import static com.igexin.sdk.SdkTestSupport.await;
import static com.igexin.sdk.SdkTestSupport.lastOnlineState;
import static com.igexin.sdk.SdkTestSupport.start;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import com.igexin.sdk.aidl.Tag;

import sdk.config.store.SdkSettings;
import sdk.net.core.log.CrashLogger;

@RunWith(RobolectricTestRunner.class)
public class HttpSideTest extends StubTestBase {
	/**
	 * Written by the test that needs it before the service starts, and deleted in tearDown.
	 */
	final File config = new File(SdkTestSupport.FILES, "sdkconfig.json");
	@After
	public void tearDown() throws Exception {
		config.delete();
		SdkSettings.setTag = true;
		CrashLogger.debugEnabled = false;
	}

	@Test
	public void fetchedConfigTurnsSetTagOff() throws Exception {
		Files.write(config.toPath(), "{\"setTag\":false}".getBytes());
		startAndLogIn();
		stub.awaitLine("http sdkconfig");
		await("config applied", () -> !SdkSettings.setTag);
		// With the flag off, setTag fails with the exception code instead of sending.
		assertEquals(Consts.SETTAG_ERROR_EXCEPTION, GexinSdk.setTag(new Tag[] { new Tag("a") }));
		// The save runs in the background, so this polls until config(32) reads "false" and
		// config(27) is present.
		await("saved", () -> "false".equals(config(32)) && config(27) != null);
	}

	int failedConnections() {
		Cursor c = service.get().database.query("table_biinfo", null, null, null, null);
		try {
			// Only the first row is read; with an empty table, getInt would fail instead of
			// returning a count.
			c.moveToFirst();
			return c.getInt(c.getColumnIndex("logine_er_connecter_count"));
		} finally {
			c.close();
		}
	}

	@Test
	public void biCountersGoUpAfterAReconnectAndAreCleared() throws Exception {
		startAndLogIn();
		// Closing the stub makes the connection fail, which raises the counter in the table.
		stub.close();
		await("counted", () -> failedConnections() > 0);
		stub = new SdkTestSupport.StubServer();
		stub.awaitLine("logine_er_connecter_count=");
		// The report sent after reconnecting must carry the nonzero count, and once it has gone
		// out the stored count is reset to 0.
		assertEquals(0, stub.count("logine_er_connecter_count=0"));
		await("cleared", () -> failedConnections() == 0);
	}

	@Test
	public void debugLogIsUploadedAfterLogin() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CrashLogger.debugEnabled = true;
		new File(SdkSettings.libsDir, app.getPackageName() + "."
				+ new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + ".log").delete();
		startAndLogIn();
		stub.awaitLine("http upload_log");
		stub.awaitLine("|login|" + SdkSettings.sessionId);
	}

	@Test
	public void installedAppsAreReportedAndTheTimeSaved() throws Exception {
		startAndLogIn();
		stub.awaitLine("http reportapplist " + app.getPackageName());
		await("time saved", () -> config(14) != null);
	}
}
