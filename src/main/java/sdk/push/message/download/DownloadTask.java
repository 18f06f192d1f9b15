package sdk.push.message.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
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
    this.handler = new DownloadHandler(this);
    this.errorMessage = this.errorMessages[0];
    if (this.downloadUrl != null)
    {
      try
      {
        this.service.sendFeedback(this.messageInfo, "10050");
        if (downloadFile(this.downloadUrl, this.icon, this.title))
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
      catch (Exception e)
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
    this.notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    this.notification = new Notification();
    this.intent = new Intent();
    this.pendingIntent = PendingIntent.getActivity(this.context, 0, this.intent, 0);
    this.notification.icon = android.R.drawable.stat_sys_download;
    this.notification.tickerText = "正在下载";
    this.notification.flags |= Notification.FLAG_ONGOING_EVENT;
    this.notification.flags |= Notification.FLAG_NO_CLEAR;
    this.notification.contentIntent = this.pendingIntent;
    int layoutId = getResourceId("app_download_notification", "layout");
    if (layoutId == 0)
      return false;
    this.notification.contentView = new RemoteViews(this.context.getPackageName(), layoutId);
    if (icon == null)
    {
      if ((this.iconName != null) && (!"".equals(this.iconName)) && (!this.isHttp) && (getResourceId(this.iconName, "drawable") != 0))
      {
        this.notification.contentView.setImageViewResource(getResourceId("download_icon", "id"), getResourceId(this.iconName, "drawable"));
      }
      else
      {
        int pushIcon = getResourceId("push", "drawable");
        if (pushIcon != 0)
          this.notification.contentView.setImageViewResource(getResourceId("download_icon", "id"), pushIcon);
        else
          this.notification.contentView.setImageViewResource(getResourceId("download_icon", "id"), android.R.drawable.btn_star_big_on);
      }
    }
    else
    {
      this.notification.contentView.setImageViewBitmap(getResourceId("download_icon", "id"), icon);
    }
    int nameViewId = getResourceId("download_name", "id");
    this.notification.contentView.setTextViewText(nameViewId, title);
    int progressBarId = getResourceId("update_notification_progressbar", "id");
    this.notification.contentView.setProgressBar(progressBarId, 100, 0, false);
    int progressTextId = getResourceId("update_notification_progresstext", "id");
    this.notification.contentView.setTextViewText(progressTextId, "0%");
    this.notificationManager.notify(this.notifyId, this.notification);
    String fileName = urlPath.substring(1 + urlPath.lastIndexOf("/"));
    this.useExternal = isExternalStorageMounted();
    File dir;
    if (this.useExternal)
    {
      dir = new File(Environment.getExternalStorageDirectory(), "Download");
      if (!dir.exists() && !dir.mkdir())
        dir = this.context.getFilesDir();
    }
    else
    {
      dir = this.context.getFilesDir();
    }
    File target = new File(dir.getAbsolutePath() + "/" + fileName);
    HttpURLConnection connection = null;
    InputStream in = null;
    FileOutputStream out = null;
    try
    {
      connection = (HttpURLConnection)new URL(urlPath).openConnection();
      connection.setConnectTimeout(this.timeout);
      in = connection.getInputStream();
      out = new FileOutputStream(target);
      byte[] buffer = new byte[512];
      connection.connect();
      double progress = 0.0D;
      if (connection.getResponseCode() >= 400)
      {
        this.errorMessage = this.errorMessages[1];
        return false;
      }
      int length = connection.getContentLength();
      while (progress <= 100.0D)
      {
        if (in == null)
          return false;
        int count = in.read(buffer);
        if (count <= 0)
          break;
        out.write(buffer, 0, count);
        downloaded += count;
        int percent = (int)(100L * downloaded / length);
        // The notification is only refreshed when the percentage has moved on
        if (progressStep != 0 && percent - 1 <= progressStep)
          continue;
        progressStep++;
        this.notification.contentView.setProgressBar(progressBarId, 100, percent, false);
        this.notification.contentView.setTextViewText(progressTextId, percent + "%");
        this.notificationManager.notify(this.notifyId, this.notification);
      }
    }
    catch (Exception e)
    {
      this.errorMessage = this.errorMessages[2];
      return false;
    }
    finally
    {
      if (connection != null)
        connection.disconnect();
      try
      {
        if (out != null)
          out.close();
        if (in != null)
          in.close();
      }
      catch (IOException e)
      {
      }
    }
    this.file = target;
    return true;
  }

  public int getResourceId(String name, String field)
  {
    return this.context.getResources().getIdentifier(name, field, this.context.getApplicationInfo().packageName);
  }

  public boolean isExternalStorageMounted()
  {
    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
      return false;
    return true;
  }
}
