package sdk.push.message.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

class DownloadHandler extends Handler
{
  final DownloadTask task;

  DownloadHandler(DownloadTask task)
  {
    this.task = task;
  }

  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 1:
    {
      if (!this.task.useExternal)
      {
        // Files in internal storage must be readable by the package installer
        try
        {
          Runtime.getRuntime().exec(new String[] { "chmod", "705", this.task.file.getPath() });
          Runtime.getRuntime().exec(new String[] { "chmod", "604", this.task.file.getAbsolutePath() });
        }
        catch (IOException e)
        {
        }
      }
      ContentValues values = new ContentValues();
      values.put("messageid", this.task.messageInfo.getAddress());
      values.put("taskid", this.task.messageInfo.getRegion());
      values.put("appid", this.task.appId);
      values.put("key", this.task.key);
      values.put("msgextra", this.task.msgExtra.getBytes());
      this.task.service.database.insert("table_message2", values);
      Intent intent = new Intent("com.igexin.sdk.action.INSTALL", Uri.parse("package:"));
      Bundle bundle = new Bundle();
      bundle.putString("uri", Uri.fromFile(this.task.file).toString());
      bundle.putString("appId", this.task.messageInfo.getName());
      bundle.putString("appKey", this.task.messageInfo.getToken());
      bundle.putString("messageId", this.task.messageInfo.getAddress());
      bundle.putString("taskId", this.task.messageInfo.getRegion());
      bundle.putString("msgAddress", this.task.messageInfo.getProtocol());
      intent.putExtras(bundle);
      if (this.task.autoInstall)
      {
        this.task.context.sendBroadcast(intent);
        this.task.notificationManager.cancel(this.task.notifyId);
        break;
      }
      PendingIntent pendingIntent = PendingIntent.getBroadcast(this.task.context, this.task.notifyId, intent, 0);
      this.task.notification.flags |= Notification.FLAG_AUTO_CANCEL;
      this.task.notification.setLatestEventInfo(this.task.context, this.task.title, "下载成功,点击安装！", pendingIntent);
      this.task.notificationManager.notify(this.task.notifyId, this.task.notification);
      break;
    }
    case 2:
      this.task.notification.flags |= Notification.FLAG_AUTO_CANCEL;
      this.task.notification.setLatestEventInfo(this.task.context, this.task.title, "下载失败，请稍候再试！", this.task.pendingIntent);
      this.task.notificationManager.notify(this.task.notifyId, this.task.notification);
      break;
    default:
      break;
    }
    getLooper().quit();
  }
}
