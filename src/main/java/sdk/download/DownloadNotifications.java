/*
 * Builds the notifications for a download's progress, success and failure, using the field-based
 * Notification API and resources looked up by name at runtime. The progress builder takes the
 * notification from the previous update so it can reuse it, fills a custom layout with an icon,
 * title and percentage, and changes the DownloadInfo it is given by clearing firstNotify and
 * forcing totalSize to at least 1. It returns null when the layout resource is absent.
 */
package sdk.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.widget.RemoteViews;
import sdk.config.store.ServerConfig;

public class DownloadNotifications {

	/**
	 * getIdentifier returns 0 when no resource of that name and type exists in the app's package,
	 * and callers test for that 0.
	 */
	private static int getResourceId(Context context, String name, String type) {
		ApplicationInfo app = context.getApplicationInfo();
		return context.getResources().getIdentifier(name, type, app.packageName);
	}
		
	public static Notification buildProgressNotification(Context context, Notification notification, DownloadInfo di, String imgPath, String iconName, String iconLocalPath) {
		// An unknown size becomes 0 of 1, so the later division cannot divide by zero and the bar
		// shows 0%.
		if(di.totalSize <= 0){
			di.downloadedSize = 0;
			di.totalSize = 1;
		}
		Notification notice = notification;
		if(notice == null) {
			notice = new Notification();
		}
		// Only the first update alerts, with vibration, and also sound in normal ringer mode;
		// silent mode gets neither. Later updates clear defaults, sound and vibrate so each
		// progress refresh stays quiet.
		if(di.firstNotify){
			di.firstNotify = false;
			notice = new Notification();
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int ringerMode = audioManager.getRingerMode(); 
			if(ringerMode == AudioManager.RINGER_MODE_VIBRATE){
				notice.sound = null;
				notice.defaults |= Notification.DEFAULT_VIBRATE;
			}else if(ringerMode == AudioManager.RINGER_MODE_NORMAL){
				notice.defaults |= Notification.DEFAULT_VIBRATE;
				notice.defaults |= Notification.DEFAULT_SOUND;
			}
		}else{
			notice.defaults = 0;
			notice.sound = null;
			notice.vibrate = null;
		}
		
		PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(), 0);
		notice.icon = android.R.drawable.stat_sys_download;
		notice.tickerText = "正在下载";
		notice.flags |= Notification.FLAG_ONGOING_EVENT;
		notice.flags |= Notification.FLAG_NO_CLEAR;
		notice.contentIntent = pi;
		// firstNotify is already cleared when this returns null, so the alert for this download is
		// not attempted again.
		int noticeId = getResourceId(context, "app_download_notification", "layout");
		if (noticeId == 0) {
			return null;
		}
		notice.contentView = new RemoteViews(context.getPackageName(), noticeId);
		String icon = di.icon;
		boolean isUrlimg = true;
		if(icon != null && icon.startsWith("http")){
			isUrlimg = true;
		}else{
			isUrlimg = false;
		}
		
		// The icon is either a local drawable name or a URL whose image was cached to a file
		if (icon != null && !"".equals(icon) && !isUrlimg && getResourceId(context, icon, "drawable") != 0) {
			notice.contentView.setImageViewResource(getResourceId(context, "download_icon", "id"), getResourceId(context, icon, "drawable"));
		} else if (icon != null && !"".equals(icon) && isUrlimg) {
			// A caller-supplied local path wins; otherwise the path is built from the cache
			// directory, imgPath and iconName plus ".bin".
			String imgfilePath = iconLocalPath;
			if(imgfilePath == null){
				imgfilePath = ServerConfig.imgCacheDir + imgPath + "/" + iconName+".bin";
			}
			Bitmap bm = BitmapFactory.decodeFile(imgfilePath);
			int iconViewId = context.getResources().getIdentifier("download_icon", "id", context.getPackageName()); 
			// decodeFile gives null for a missing or undecodable file, and the fixed resource id
			// is used instead.
			if(bm != null){
				notice.contentView.setImageViewBitmap(iconViewId, bm);
			}else{
				notice.contentView.setImageViewResource(getResourceId(context, "download_icon", "id"), 17301651);
			}
		} else {
			int noticeIconId = getResourceId(context, "push", "drawable");
			if(noticeIconId != 0) {
				notice.contentView.setImageViewResource(getResourceId(context, "download_icon", "id"), noticeIconId);
			}else{
				notice.contentView.setImageViewResource(getResourceId(context, "download_icon", "id"), 17301651);
			}
		}
		
		if(di.totalSize <= 0) {
			di.totalSize = 1;
		}
		// The long multiply keeps large byte counts from overflowing; 3,500,000 of 7,000,000 gives
		// 50.
		int progress = (int) (di.downloadedSize * 100L / di.totalSize);
		notice.contentView.setTextViewText(getResourceId(context, "download_name", "id"), di.title);
		notice.contentView.setProgressBar(getResourceId(context, "update_notification_progressbar", "id"), 100, progress, false);
		notice.contentView.setTextViewText(getResourceId(context, "update_notification_progresstext", "id"), progress + "%");
		return notice;
	}

	public static Notification buildSuccessNotification(Context context, DownloadInfo di, Intent intent) {
		// Using di.id as the request code keeps each download's broadcast PendingIntent separate.
		PendingIntent pi = PendingIntent.getBroadcast(context, di.id, intent, 0);
		Notification notice = new Notification();
		notice.flags |= Notification.FLAG_AUTO_CANCEL;
		notice.icon = android.R.drawable.stat_sys_download_done;
		notice.tickerText = "下载成功";
		notice.setLatestEventInfo(context, di.title, "下载成功,点击安装！", pi);
		return notice;
	}

	public static Notification buildFailureNotification(Context context, String title) {
		PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(), 0);
		Notification notice = new Notification();
		notice.flags |= Notification.FLAG_AUTO_CANCEL;
		notice.icon = 17301642;
		notice.setLatestEventInfo(context, title, "下载失败！", pi);
		return notice;
	}
	
	public static int toFlagBits(int networkPolicy){
        // Moves the policy value into bits 11 and up, so 1 becomes 2048 and 3 becomes 6144.
        return networkPolicy << 11;
    }

	
}
