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

  DownloadHandler(DownloadTask paramDownloadTask)
  {
    this.task = paramDownloadTask;
  }

  public void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    case 1:
    {
      if (!this.task.useExternal)
      {
        // Files in internal storage must be readable by the package installer
        try
        {
          String[] arrayOfString1 = { "chmod", "705", this.task.file.getPath() };
          Runtime.getRuntime().exec(arrayOfString1);
          String[] arrayOfString2 = { "chmod", "604", this.task.file.getAbsolutePath() };
          Runtime.getRuntime().exec(arrayOfString2);
        }
        catch (IOException localIOException)
        {
        }
      }
      Uri localUri1 = Uri.fromFile(this.task.file);
      ContentValues localContentValues = new ContentValues();
      localContentValues.put("messageid", this.task.messageInfo.getAddress());
      localContentValues.put("taskid", this.task.messageInfo.getRegion());
      localContentValues.put("appid", Integer.valueOf(this.task.appId));
      localContentValues.put("key", this.task.key);
      localContentValues.put("msgextra", this.task.msgExtra.getBytes());
      this.task.service.database.insert("table_message2", localContentValues);
      Intent localIntent1 = new Intent("com.igexin.sdk.action.INSTALL", Uri.parse("package:"));
      Bundle localBundle1 = new Bundle();
      localBundle1.putString("uri", localUri1.toString());
      localBundle1.putString("appId", this.task.messageInfo.getName());
      localBundle1.putString("appKey", this.task.messageInfo.getToken());
      localBundle1.putString("messageId", this.task.messageInfo.getAddress());
      localBundle1.putString("taskId", this.task.messageInfo.getRegion());
      localBundle1.putString("msgAddress", this.task.messageInfo.getProtocol());
      localIntent1.putExtras(localBundle1);
      if (this.task.autoInstall)
      {
        this.task.context.sendBroadcast(localIntent1);
        this.task.notificationManager.cancel(this.task.notifyId);
        break;
      }
      PendingIntent localPendingIntent = PendingIntent.getBroadcast(this.task.context, this.task.notifyId, localIntent1, 0);
      this.task.notification.flags |= Notification.FLAG_AUTO_CANCEL;
      this.task.notification.setLatestEventInfo(this.task.context, this.task.title, "下载成功,点击安装！", localPendingIntent);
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
