/*
 * Saves a downloaded image as a PNG in a per-task folder of the image cache and records it in
 * table_image. checkResponse resolves the image id from the pending message and derives the folder
 * from the task id. It checks that the folder lies inside the cache, then writes the file and logs
 * success or failure. is_download_success is static, so it holds only the latest response's
 * outcome across all instances.
 */
package sdk.net.packet.media;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.igexin.sdk.SdkMainService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import sdk.net.core.log.CrashLogger;
import sdk.config.store.ServerConfig;
import sdk.push.message.download.HttpRequest;
import sdk.push.model.AppMessage;
import sdk.push.model.ServerInfo;

public class ImageDownloadPacket extends HttpRequest {
	private int imgId;
	private String taskId;
	public static boolean is_download_success = false;
	/**
	 * Minus one means no secondary id; otherwise the id is appended to the file name as _id.
	 */
	private int sImgId = -1;
	public ImageDownloadPacket(String strUrl, int imageId, String taskid) {
		super(strUrl);
		this.imgId = imageId;
		this.taskId = taskid;
	}
	public ImageDownloadPacket(String strUrl, int imageId, String taskid,int superId) {
		super(strUrl);
		this.imgId = imageId;
		this.taskId = taskid;
		this.sImgId = superId;
	}
	
	@Override
	public final int getType() {
		return 65557;
	}

	private void createFile(String fileId) {
		File fileDir = new File(ServerConfig.imgCacheDir);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}

		File file = new File(ServerConfig.imgCacheDir + fileId + "/");
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	@Override
	public void checkResponse(byte[] response) {
		try {
			is_download_success = false;
			// While the task is pending, imgId first serves as an index into its server list, then
			// is replaced by that entry's own image id, which must parse as an integer.
			if (SdkMainService.pendingMessages.get(taskId) != null) {
				AppMessage msg = (AppMessage) ((ServerInfo) SdkMainService.pendingMessages.get(taskId))
						.getServers().get(imgId);
				msg.setIconUrl(msg.getImageId() + ".bin");
				imgId = Integer.parseInt(msg.getImageId());
			}

			// A task id without a colon makes parts[1] throw, and the exception is rethrown.
			String[] parts = taskId.split(":");
			if (!isInImgCacheDir(parts[1])) {
				is_download_success = false;
				CrashLogger.writeLog("downloadpopupimg|" + taskId + "|" + getUrl() + "|failed");
				return;
			}
			createFile(parts[1]);
			// For example, task a:b with imgId 3 and sImgId 2 gives imgCacheDir + b/3_2.bin.
			String imgPath = ServerConfig.imgCacheDir + parts[1] + "/" + imgId
					+ ((sImgId == -1) ? "" : "_" + sImgId) + ".bin";

			FileOutputStream out = new FileOutputStream(imgPath);
			Bitmap bitmap = BitmapFactory.decodeByteArray(response, 0,response.length);
			if (bitmap != null) {
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} finally {
					out.close();
				}
				is_download_success = true;
				ContentValues values = new ContentValues();
				values.put("imageurl", getUrl());
				values.put("imagesrc", imgPath);
				values.put("taskid", parts[1]);
				values.put("createtime", System.currentTimeMillis());
				SdkMainService.getInstance().database.insert("table_image", values);
				CrashLogger.writeLog("downloadpopupimg|" + taskId + "|" + getUrl() + "|success");
			} else {
				out.close();
				is_download_success = false;
				CrashLogger.writeLog("downloadpopupimg|" + taskId + "|" + getUrl() + "|failed");
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	private static boolean isInImgCacheDir(String fileId) throws IOException {
		String base = new File(ServerConfig.imgCacheDir).getCanonicalPath();
		String target = new File(ServerConfig.imgCacheDir + fileId + "/").getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		// Both paths are canonicalised, so .. segments and symlinks resolve first; the target must
		// lie strictly below the cache root, which rejects escapes and the root itself.
		return target.startsWith(prefix) && target.length() > prefix.length();
	}

	// 重新抛出异常而无需声明受检异常
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
