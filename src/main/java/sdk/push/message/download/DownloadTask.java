package sdk.push.message.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.igexin.sdk.SdkMainService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import sdk.push.model.DownloadInfo;
import sdk.push.model.ServerInfo;

public class DownloadTask
  implements Runnable
{
  Context context;
  ServerInfo messageInfo;
  public File file;
  boolean useExternal;
  NotificationManager notificationManager = null;
  Notification notification = null;
  private Intent intent = null;
  PendingIntent pendingIntent = null;
  boolean autoInstall = false;
  String msgExtra = "";
  String key;
  public Handler handler = null;
  Message message = new Message();
  String title;
  private Bitmap icon;
  private boolean isHttp;
  private String iconName;
  private String downloadUrl;
  private String[] errorMessages = { "下载失败，请稍候再试！", "网络异常，请稍候再试！", "存储空间不足，请清理存储空间。" };
  private String errorMessage = null;
  private int timeout = 60000;
  int notifyId;
  SdkMainService service;
  int appId;

  public DownloadTask(DownloadInfo task, Context context)
  {
    this.title = task.getTitle();
    this.downloadUrl = task.getDownloadUrl();
    this.iconName = task.getIconName();
    this.context = context;
    this.notifyId = ((int)System.currentTimeMillis());
    this.key = task.getKey();
    this.msgExtra = task.getMsgExtra();
    this.autoInstall = "true".equalsIgnoreCase(task.getAutoInstall());
    this.isHttp = task.getIconUrl().startsWith("http");
  }

  public void init(SdkMainService service, ServerInfo messageInfo)
  {
    this.service = service;
    this.messageInfo = messageInfo;
  }

  public void setAppId(int appId)
  {
    this.appId = appId;
  }

  @Override
  public void run()
  {
    Looper.prepare();
    DownloadHandler dh = new DownloadHandler(this);
    this.handler = dh;
    String errMsg = this.errorMessages[0];
    this.errorMessage = errMsg;
    if (this.downloadUrl != null)
    {
      try
      {
        this.service.sendFeedback(this.messageInfo, "10050");
        boolean succ = downloadFile(this.downloadUrl, this.icon, this.title);
        if (succ == true)
        {
          this.message.what = 1;
          this.service.sendFeedback(this.messageInfo, "10060");
          this.handler.sendMessage(this.message);
        }
        else
        {
          this.message.what = 2;
          this.handler.sendMessage(this.message);
        }
      }
      catch (Exception localException)
      {
        this.message.what = 2;
        this.handler.sendMessage(this.message);
      }
    }
    else
    {
      // Nothing to download: the empty message only ends the looper
      this.handler.sendEmptyMessage(0);
    }
    Looper.loop();
  }

  protected boolean downloadFile(String urlPath, Bitmap icon, String title)
  {
    int progressStep = 0;
    long downloaded = 0L;
    NotificationManager localNotificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    this.notificationManager = localNotificationManager;
    Notification localNotification1 = new Notification();
    this.notification = localNotification1;
    Intent localIntent1 = new Intent();
    this.intent = localIntent1;
    Context localContext1 = this.context;
    Intent localIntent2 = this.intent;
    PendingIntent localPendingIntent = PendingIntent.getActivity(localContext1, 0, localIntent2, 0);
    this.pendingIntent = localPendingIntent;
    Notification localNotification2 = this.notification;
    localNotification2.icon = android.R.drawable.stat_sys_download;
    localNotification2.tickerText = "正在下载";
    this.notification.flags |= Notification.FLAG_ONGOING_EVENT;
    this.notification.flags |= Notification.FLAG_NO_CLEAR;
    Notification localNotification3 = this.notification;
    PendingIntent localPendingIntent1 = this.pendingIntent;
    localNotification3.contentIntent = localPendingIntent1;
    int i = getResourceId("app_download_notification", "layout");
    if (i == 0)
      return false;
    RemoteViews localRemoteViews1 = new RemoteViews(this.context.getPackageName(), i);
    this.notification.contentView = localRemoteViews1;
    if (icon == null)
    {
      if ((this.iconName != null) && (!"".equals(this.iconName)) && (!this.isHttp) && (getResourceId(this.iconName, "drawable") != 0))
      {
        this.notification.contentView.setImageViewResource(getResourceId("download_icon", "id"), getResourceId(this.iconName, "drawable"));
      }
      else
      {
        int j = getResourceId("push", "drawable");
        if (j != 0)
          this.notification.contentView.setImageViewResource(getResourceId("download_icon", "id"), j);
        else
          this.notification.contentView.setImageViewResource(getResourceId("download_icon", "id"), android.R.drawable.btn_star_big_on);
      }
    }
    else
    {
      this.notification.contentView.setImageViewBitmap(getResourceId("download_icon", "id"), icon);
    }
    RemoteViews localRemoteViews3 = this.notification.contentView;
    int nameViewId = getResourceId("download_name", "id");
    localRemoteViews3.setTextViewText(nameViewId, title);
    RemoteViews localRemoteViews4 = this.notification.contentView;
    int progressBarId = getResourceId("update_notification_progressbar", "id");
    localRemoteViews4.setProgressBar(progressBarId, 100, 0, false);
    RemoteViews localRemoteViews5 = this.notification.contentView;
    int progressTextId = getResourceId("update_notification_progresstext", "id");
    localRemoteViews5.setTextViewText(progressTextId, "0%");
    NotificationManager localNotificationManager2 = this.notificationManager;
    int notifyId = this.notifyId;
    Notification localNotification5 = this.notification;
    localNotificationManager2.notify(notifyId, localNotification5);
    String str6 = urlPath.substring(1 + urlPath.lastIndexOf("/"));
    boolean bool = isExternalStorageMounted();
    this.useExternal = bool;
    File localFile2;
    if (this.useExternal)
    {
      localFile2 = new File(Environment.getExternalStorageDirectory(), "Download");
      if ((!localFile2.exists()) && (!localFile2.mkdir()))
        localFile2 = this.context.getFilesDir();
    }
    else
    {
      localFile2 = this.context.getFilesDir();
    }
    String str8 = localFile2.getAbsolutePath() + "/" + str6;
    File localFile4 = new File(str8);
    HttpURLConnection localHttpURLConnection = null;
    InputStream localInputStream = null;
    FileOutputStream localFileOutputStream = null;
    try
    {
      URL localURL = new URL(urlPath);
      localHttpURLConnection = (HttpURLConnection)localURL.openConnection();
      int i1 = this.timeout;
      localHttpURLConnection.setConnectTimeout(i1);
      localInputStream = localHttpURLConnection.getInputStream();
      localFileOutputStream = new FileOutputStream(localFile4);
      byte[] arrayOfByte = new byte[512];
      localHttpURLConnection.connect();
      double progress = 0.0D;
      int n = localHttpURLConnection.getResponseCode();
      if (n >= 400)
      {
        this.errorMessage = this.errorMessages[1];
        return false;
      }
      int m = localHttpURLConnection.getContentLength();
      while (progress <= 100.0D)
      {
        if (localInputStream == null)
          return false;
        int i2 = localInputStream.read(arrayOfByte);
        if (i2 <= 0)
          break;
        localFileOutputStream.write(arrayOfByte, 0, i2);
        downloaded += i2;
        // The notification is only refreshed when the percentage has moved on
        if ((progressStep != 0) && ((int)(100L * downloaded / m) - 1 <= progressStep))
          continue;
        progressStep++;
        RemoteViews localRemoteViews7 = this.notification.contentView;
        int i4 = (int)(100L * downloaded / m);
        localRemoteViews7.setProgressBar(getResourceId("update_notification_progressbar", "id"), 100, i4, false);
        RemoteViews localRemoteViews8 = this.notification.contentView;
        String str4_1 = (int)(100L * downloaded / m) + "%";
        localRemoteViews8.setTextViewText(getResourceId("update_notification_progresstext", "id"), str4_1);
        NotificationManager localNotificationManager3 = this.notificationManager;
        int i5 = this.notifyId;
        Notification localNotification6 = this.notification;
        localNotificationManager3.notify(i5, localNotification6);
      }
    }
    catch (Exception localException)
    {
      this.errorMessage = this.errorMessages[2];
      return false;
    }
    finally
    {
      if (localHttpURLConnection != null)
        localHttpURLConnection.disconnect();
      try
      {
        if (localFileOutputStream != null)
          localFileOutputStream.close();
        if (localInputStream != null)
          localInputStream.close();
      }
      catch (IOException localIOException)
      {
      }
    }
    this.file = localFile4;
    return true;
  }

  public int getResourceId(String name, String field)
  {
    ApplicationInfo applicationInfo = this.context.getApplicationInfo();
    Resources res = this.context.getResources();
    String packageName = applicationInfo.packageName;
    return res.getIdentifier(name, field, packageName);
  }

  public boolean isExternalStorageMounted()
  {
    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
      return false;
    return true;
  }
}
