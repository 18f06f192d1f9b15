/*
 * Pushes messages through the stub server, or straight into the codec, and follows each action
 * chain to its visible effect. That effect is a payload broadcast, a popup activity and dialog, a
 * download with its notifications and installer, or a started service. message() builds each
 * message with its nodes in action_chains. The stub's log lines show the feedback sent for each
 * action id. logIn gives every test a logged-in service first.
 */
package com.igexin.sdk;

import static com.igexin.sdk.SdkTestSupport.await;
import static com.igexin.sdk.SdkTestSupport.hostBroadcasts;
import static com.igexin.sdk.SdkTestSupport.lastOnlineState;
import static com.igexin.sdk.SdkTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import sdk.base.lib.crypto.CipherUtil;
import sdk.config.store.SdkSettings;
import sdk.config.store.ServerConfig;
import sdk.net.core.log.CrashLogger;
import sdk.download.DownloadInfo;
import sdk.download.DownloadNotifications;
import sdk.pipeline.CallCache;
import sdk.pipeline.Connection;
import sdk.push.message.CryptoUtil;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest extends StubTestBase {
	/**
	 * Files written into SdkTestSupport.FILES are fetched through this URL, as with pop.png and
	 * app.apk below.
	 */
	static final String FILES_URL = "http://127.0.0.1:" + SdkTestSupport.HTTP_PORT + "/files/";
	@Before
	public void logIn() throws Exception {
		startAndLogIn();
	}

	/** The stand-in's line for a feedback with this action id. */
	static String feedback(String actionId) {
		// The result key follows the id directly, so feedback("2") matches "actionid":"2","result"
		// and no longer id such as 20.
		return "\"actionid\":\"" + actionId + "\",\"result\"";
	}

	static String message(String taskId, String nodes) {
		// System.nanoTime gives each built message a fresh id; a string built once and pushed
		// twice carries the same id both times.
		return "{\"action\":\"pushmessage\",\"id\":\"" + System.nanoTime() + "\",\"appid\":\"app-1\",\"messageid\":\"m-"
				+ taskId + "\",\"taskid\":\"" + taskId + "\",\"action_chains\":[" + nodes + "]}";
	}

	@Test
	public void transmissionPayloadReachesTheHostApp() throws Exception {
		stub.push(message("t1", "{\"actionid\":\"1\",\"type\":\"transmission\",\"payload\":\"hello\"}"));
		await("payload broadcast", () -> !hostBroadcasts(app, Consts.GET_MSG_DATA).isEmpty());
		// The broadcast carries only an id, and the payload bytes come from getPayload.
		String id = hostBroadcasts(app, Consts.GET_MSG_DATA).get(0).getStringExtra("payloadid");
		assertEquals("hello", new String(GexinSdk.getPayload(id), "UTF-8"));
		stub.awaitLine(feedback("1"));
		stub.awaitLine("get ClientResponse");
	}

	@Test
	public void encryptedFrameSplitInsideItsKeyStillArrives() throws Exception {
		byte[] key = { 1, 2, 3, 4, 5, 6, 7, 8 };
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(content);
		out.writeUTF(SdkSettings.encodeSessionId());
		out.writeUTF(SdkSettings.encodeSessionId());
		out.writeUTF(message("s1", "{\"actionid\":\"1\",\"type\":\"transmission\",\"payload\":\"split\"}"));
		// The body is two copies of the encoded session id followed by the message, each written
		// by writeUTF, then encrypted with the key that the frame carries.
		byte[] body = CipherUtil.crypt(content.toByteArray(), CryptoUtil.toKey(key));
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		DataOutputStream f = new DataOutputStream(frame);
		f.writeInt(1944742139);
		f.write(new byte[] { 12, 1, 0x30, 1, 8 });
		f.write(key);
		f.writeShort(body.length);
		f.write(36);
		f.write(body);
		byte[] bytes = frame.toByteArray();
		Field socket = CallCache.class.getDeclaredField("connection");
		socket.setAccessible(true);
		Connection c = (Connection) socket.get(CallCache.getInstance());
		// Bytes 0 to 10 end after the first two of the eight key bytes, which start at index 9, so
		// the codec must hold the partial frame until the rest arrives.
		SdkMainService.getCodec().decode(null, c, Arrays.copyOfRange(bytes, 0, 11));
		SdkMainService.getCodec().decode(null, c, Arrays.copyOfRange(bytes, 11, bytes.length));
		await("payload broadcast", () -> !hostBroadcasts(app, Consts.GET_MSG_DATA).isEmpty());
		String id = hostBroadcasts(app, Consts.GET_MSG_DATA).get(0).getStringExtra("payloadid");
		assertEquals("split", new String(GexinSdk.getPayload(id), "UTF-8"));
	}

	Intent awaitStartedActivity() throws Exception {
		AtomicReference<Intent> started = new AtomicReference<Intent>();
		await("activity started", () -> {
			// getNextStartedActivity consumes the intent it returns, so the one it gives is kept
			// in started.
			started.set(shadowOf(app).getNextStartedActivity());
			return started.get() != null;
		});
		return started.get();
	}

	@Test
	public void popupShowsButtonsAndImageAndAButtonSendsItsFeedback() throws Exception {
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(SdkTestSupport.FILES, "pop.png"));
		// Node 1 is a popup with buttons pointing at nodes 2 and 3, each of which is a
		// transmission.
		stub.push(message("p1", "{\"actionid\":\"1\",\"type\":\"popup\",\"title\":\"Hi\",\"text\":\"Body\",\"img\":\""
				+ FILES_URL + "pop.png\",\"imageid\":\"7\",\"buttons\":[{\"text\":\"Yes\",\"do\":\"2\"},"
				+ "{\"text\":\"Later\",\"do\":\"3\"}]},{\"actionid\":\"2\",\"type\":\"transmission\",\"payload\":\"y\"},"
				+ "{\"actionid\":\"3\",\"type\":\"transmission\",\"payload\":\"l\"}"));
		Intent intent = awaitStartedActivity();
		// The image is cached before the activity starts, under the task id's folder as
		// <imageid>.bin, here p1/7.bin.
		assertTrue(new File(ServerConfig.imgCacheDir + "p1/7.bin").exists());

		ActivityController<SdkActivity> popup = Robolectric.buildActivity(SdkActivity.class, intent).setup();
		AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Left and shown again, the popup replaces its dialog
		popup.pause().stop().restart().resume();
		assertFalse(first.isShowing());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The popup has no next node: BACK leaves it open
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(popup.get().isFinishing());
		assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		// The dialog's view is an ImageView that holds the downloaded picture.
		assertNotNull(((ImageView) shadowOf(dialog).getView()).getDrawable());

		// Pressing Yes runs node 2 only, so feedback arrives for 2 and none for 3.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await("popup finished", () -> popup.get().isFinishing());
		popup.pause().stop().destroy();
		stub.awaitLine(feedback("2"));
		assertEquals(0, stub.count(feedback("3")));
		// Asked to stop, the popup finishes
		assertTrue(Robolectric.buildActivity(SdkActivity.class, new Intent(intent).putExtra("stop", true)).setup().get()
				.isFinishing());
	}

	@Test
	public void popupWhoseFolderLeavesTheImageCacheIsRefused() throws Exception {
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(SdkTestSupport.FILES, "pop.png"));
		stub.push(message("../../escape", "{\"actionid\":\"1\",\"type\":\"popup\",\"title\":\"Hi\",\"text\":\"Body\","
				+ "\"img\":\"" + FILES_URL + "pop.png\",\"imageid\":\"7\",\"buttons\":[{\"text\":\"Ok\",\"do\":\"2\"}]}"));
		Intent intent = awaitStartedActivity();
		// The task id "../../escape" would place the file two folders above the cache; nothing is
		// written there, and the dialog then has no image view.
		assertFalse(new File(ServerConfig.imgCacheDir + "../../escape/7.bin").exists());
		Robolectric.buildActivity(SdkActivity.class, intent).setup();
		assertEquals(null, shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView());
	}

	@Test
	public void downloadSavesTheFileShowsProgressAndEndsInTheInstaller() throws Exception {
		// 20000 zero bytes are served as the package, and the file handed to the installer must
		// have the same length.
		byte[] apk = new byte[20000];
		java.nio.file.Files.write(new File(SdkTestSupport.FILES, "app.apk").toPath(), apk);
		stub.push(message("d1", "{\"actionid\":\"1\",\"type\":\"download\",\"title\":\"App\",\"url\":\"" + FILES_URL
				+ "app.apk\",\"autoinstall\":\"false\",\"key\":\"DL_d1\",\"is_autostart\":\"false\",\"pkgname\":\"com.example.app\"}"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await("progress notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
		assertEquals(app.getResources().getIdentifier("app_download_notification", "layout", app.getPackageName()),
				shadowOf(nm).getAllNotifications().get(0).contentView.getLayoutId());
		// Across this test, action id 10060 follows the end of the download, 10070 the tap on its
		// notification, and 10080 the arrival of the package.
		stub.awaitLine("\"actionid\":\"10060\"");
		// Once the download is done, the notification's content intent is a broadcast.
		await("done notification", () -> shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent)
				.isBroadcast());

		shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
		stub.awaitLine("\"actionid\":\"10070\"");
		Intent installer = awaitStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(apk.length, new File(installer.getData().getPath()).length());

		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app")));
		stub.awaitLine("\"actionid\":\"10080\"");
	}

	@Test
	public void executeIsRecordedOncePerTaskAndStartsTheService() throws Exception {
		String msg = message("e1", "{\"actionid\":\"1\",\"type\":\"execute\",\"pkgname\":\"" + app.getPackageName()
				+ "\",\"do\":\"2\"},{\"actionid\":\"2\",\"type\":\"transmission\",\"payload\":\"after\"}");
		stub.push(msg);
		// The same message twice: only one EXEC_e1 row is kept and only one service start is
		// recorded.
		stub.push(msg);
		AtomicReference<Intent> started = new AtomicReference<Intent>();
		await("service started", () -> {
			started.set(shadowOf(app).getNextStartedService());
			return started.get() != null;
		});
		assertEquals("com.igexin.sdk.action.execute", started.get().getStringExtra("action"));
		// Delivering the recorded start by hand lets the service run on to node 2, whose payload
		// is then broadcast.
		service.withIntent(started.get()).startCommand(0, 3);
		await("chain goes on", () -> !hostBroadcasts(app, Consts.GET_MSG_DATA).isEmpty());
		// Gives the duplicate time to arrive and drains the main looper before checking that no
		// second start was recorded.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(app).getNextStartedService());
		Cursor c = service.get().database.query("table_message2", new String[] { "key" }, new String[] { "EXEC_e1" },
				null, null);
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void debugLogGoesToTheDaysFileOnlyWhenDebugIsOn() throws Exception {
		String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		File log = new File(SdkSettings.libsDir, SdkMainService.packageName + "." + day + ".log");
		log.delete();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		CrashLogger.writeLog("quiet");
		// With debug off nothing is written, and the file is not even created.
		assertFalse(log.exists());
		CrashLogger.debugEnabled = true;
		String name = SdkMainService.packageName;
		try {
			CrashLogger.writeLog("loud");
			// Without a package name yet the log goes to a stand-in name
			SdkMainService.packageName = null;
			CrashLogger.writeLog("nameless");
		} finally {
			CrashLogger.debugEnabled = false;
			SdkMainService.packageName = name;
		}
		// Each written line carries a "|" before its text.
		assertTrue(new String(java.nio.file.Files.readAllBytes(log.toPath())).contains("|loud"));
		assertTrue(new File(SdkSettings.libsDir, "unknowPacageName." + day + ".log").exists());
	}

	@Test
	public void downloadNotificationBuildersUseTheShippedLayout() {
		DownloadInfo di = new DownloadInfo();
		di.title = "App";
		di.totalSize = 2048;
		di.downloadedSize = 512;
		// The builders are called directly with 512 of 2048 bytes done, and the progress
		// notification must use the layout looked up by name.
		Notification progress = DownloadNotifications.buildProgressNotification(app, null, di, "x", "y", null);
		assertEquals(app.getResources().getIdentifier("app_download_notification", "layout", app.getPackageName()),
				progress.contentView.getLayoutId());
		assertNotNull(DownloadNotifications.buildSuccessNotification(app, di, new Intent("done")));
		assertNotNull(DownloadNotifications.buildFailureNotification(app, "App"));
	}
}
