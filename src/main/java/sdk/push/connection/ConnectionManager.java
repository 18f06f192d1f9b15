package sdk.push.connection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.NetworkInfo;

import com.igexin.sdk.SdkMainService;

import sdk.pipeline.CallCache;
import sdk.net.core.log.CrashLogger;
import sdk.base.net.protocol.packet.Packet;
import sdk.protocol.core.io.packet.message.ClientMessage;
import sdk.protocol.push.core.message.packets.ClientResponse;
import sdk.protocol.push.core.message.packets.RegisterNotification;
import sdk.protocol.push.core.message.packets.RegisterResponse;
import sdk.protocol.push.core.message.packets.SessionAck;
import sdk.protocol.push.core.message.packets.SessionMessage;
import sdk.protocol.push.core.message.packets.SessionResponse;
import sdk.protocol.push.core.message.packets.SessionResult;
import sdk.config.store.NetworkChecker;
import sdk.config.store.SdkSettings;
import sdk.config.store.ServerConfig;
import sdk.push.message.ConfigRequest;
import sdk.push.message.ServiceEventListener;
import sdk.net.heartbeat.HeartbeatEvent;
import sdk.net.heartbeat.HeartbeatManager;
import sdk.net.heartbeat.ScheduledTask;

public class ConnectionManager
{
  private ConnectionListener listener;
  private boolean active = false;
  private Context context;
  public long retryDelay = -1L;
  private ScheduledTask reconnectTask = null;
  CallCache callCache;
  private long receivedBytes = 0L;
  private long sentBytes = 0L;
  private boolean switched = false;

  public void init(Context paramContext, CallCache paramCallCache, ConnectionListener paramListener)
  {
    this.context = paramContext;
    this.callCache = paramCallCache;
    this.listener = paramListener;
  }

  public void setActive(boolean paramBoolean)
  {
    if (this.active != paramBoolean)
    {
      this.active = paramBoolean;
      this.switched = false;
      if (paramBoolean)
      {
        this.sentBytes = 0L;
        this.receivedBytes = 0L;
        this.retryDelay = 0L;
        ConfigRequest localConfigRequest = new ConfigRequest();
        this.callCache.setStore(localConfigRequest);
        this.callCache.refresh();
      }
      else
      {
        this.callCache.connect(ServerConfig.primarySocketHost.replaceFirst("socket", "disConnect"), 0, null);
      }
    }
  }

  public boolean isActive()
  {
    return this.active;
  }

  public int sendPacket(String paramString, Packet paramPacket)
  {
    if ((paramString == null) || (paramPacket == null))
      return -1;
    if (this.active)
    {
      if ((paramPacket.type == 6) || (paramPacket.type == 4) || (paramPacket.type == 36) || (paramPacket.type == 0))
      {
        if (this.callCache.submitWithCallback(ServerConfig.primarySocketHost, 3, SdkMainService.getCodec(), paramPacket, true, ServerConfig.socketTimeout, new ServiceEventListener(SdkMainService.getInstance())) == null)
          return -2;
      }
      else if (this.callCache.submit(ServerConfig.primarySocketHost, 3, SdkMainService.getCodec(), paramPacket, true) == null)
      {
        return -2;
      }
      byte[] arrayOfByte = paramPacket.getData();
      if (arrayOfByte != null)
        this.sentBytes += arrayOfByte.length + 8L;
      else
        this.sentBytes += 8L;
      checkFlowLimit();
      return 0;
    }
    return SdkMainService.getInstance().getDispatcher().send(paramString, paramPacket);
  }

  public void resetRetryDelay()
  {
    this.retryDelay = 0L;
    if ((!this.active) && (this.listener != null))
      this.listener.onRetryReset();
  }

  public void handleDisconnect(boolean paramBoolean)
  {
    if (!paramBoolean)
    {
      CrashLogger.writeLog("disconnected|network");
      HeartbeatManager.getInstance().onHeartbeatEvent(HeartbeatEvent.NETWORK_ERROR);
      NetworkChecker.onDisconnect();
      NetworkChecker.onNetworkError();
      Cursor localCursor = null;
      try
      {
        // Counts the failed connection in the statistics table
        localCursor = SdkMainService.getInstance().database.query("table_biinfo", null, null, null, null);
        if ((localCursor != null) && (localCursor.moveToFirst()))
        {
          int i = localCursor.getInt(localCursor.getColumnIndexOrThrow("logine_er_connecter_count"));
          ContentValues localContentValues = new ContentValues();
          localContentValues.put("logine_er_connecter_count", Integer.valueOf(i + 1));
          SdkMainService.getInstance().database.update("table_biinfo", localContentValues, null, null);
        }
      }
      catch (Exception localException)
      {
      }
      finally
      {
        if (localCursor != null)
          localCursor.close();
      }
      if (SdkSettings.initDone)
        SdkMainService.getInstance().sendOnlineState(false);
      SdkSettings.initDone = false;
      scheduleReconnect();
    }
    else
    {
      CrashLogger.writeLog("disconnected|user");
      NetworkChecker.onDisconnect();
      if (SdkSettings.initDone)
        SdkMainService.getInstance().sendOnlineState(false);
      SdkSettings.initDone = false;
    }
    if (this.active)
      SdkMainService.getInstance().getDispatcher().onConnectionLost();
    else if (this.listener != null)
      this.listener.onDisconnected(paramBoolean);
  }

  public void handleReceive(Packet paramPacket)
  {
    if (paramPacket == null)
      return;
    if (this.active)
    {
      String str1 = getSenderKey(paramPacket);
      if ((str1.equals("S-")) || (str1.equals("R-")))
        return;
      if ((str1.length() > 0) && (!str1.equals("C-")) && (!str1.equals("C-" + SdkSettings.encodeSessionId())) && (!str1.equals("R-" + SdkSettings.registerId)) && (!str1.equals("S-" + SdkSettings.sessionId)))
        SdkMainService.getInstance().getDispatcher().dispatch(str1, paramPacket);
      else if (this.listener != null)
        this.listener.onReceive(paramPacket);
      byte[] arrayOfByte = paramPacket.getData();
      if (arrayOfByte != null)
        this.receivedBytes += arrayOfByte.length + 8L;
      else
        this.receivedBytes += 8L;
      checkFlowLimit();
    }
    else if (this.listener != null)
    {
      this.listener.onReceive(paramPacket);
    }
  }

  public void scheduleReconnect()
  {
    boolean bool1 = ServerConfig.enableSdk;
    boolean bool2 = new com.igexin.sdk.DeviceRegistrar(this.context).check();
    boolean bool3 = SdkSettings.isInSilentTime(System.currentTimeMillis());
    boolean bool4 = !SdkSettings.isBlocked();
    if ((bool1) && (bool2) && (!bool3) && (bool4))
    {
      NetworkInfo localNetworkInfo = SdkMainService.getInstance().connectivityManager.getActiveNetworkInfo();
      if ((localNetworkInfo != null) && (localNetworkInfo.isAvailable()))
      {
        // Back off: 3s first, +10s up to one minute, then +60s, capped at 30 minutes
        if (this.retryDelay <= 0L)
          this.retryDelay = 3000L;
        else if (this.retryDelay <= 60000L)
          this.retryDelay += 10000L;
        else
          this.retryDelay += 60000L;
        if (this.retryDelay > 1800000L)
          this.retryDelay = 1800000L;
        this.retryDelay = addJitter(this.retryDelay);
      }
      else
      {
        this.retryDelay = 3600000L;
      }
      if (this.reconnectTask != null)
      {
        this.reconnectTask.cancel();
        this.reconnectTask = null;
      }
      this.reconnectTask = new HeartbeatTask(this, this.retryDelay);
      SdkMainService.getInstance().submitTask(this.reconnectTask);
    }
    else
    {
      this.retryDelay = 0L;
    }
  }

  // Spreads the delay randomly by up to 10% either way
  private long addJitter(long paramLong)
  {
    long l1 = paramLong / 10L;
    return paramLong + (long)(Math.random() * l1 * 2.0D - l1);
  }

  // Builds the routing key of a packet: "R-", "S-" or "C-" followed by its id
  private String getSenderKey(Packet paramPacket)
  {
    String str1 = "";
    if ((paramPacket instanceof RegisterResponse))
    {
      str1 = "R-" + ((RegisterResponse)paramPacket).getRegisterId();
    }
    else if ((paramPacket instanceof RegisterNotification))
    {
      str1 = "R-" + ((RegisterNotification)paramPacket).registerId;
    }
    else if ((paramPacket instanceof SessionMessage))
    {
      str1 = "S-" + String.valueOf(((SessionMessage)paramPacket).sessionId);
    }
    else if ((paramPacket instanceof SessionResponse))
    {
      if (((SessionResponse)paramPacket).sessionId != 0L)
        str1 = "S-" + String.valueOf(((SessionResponse)paramPacket).sessionId);
    }
    else if ((paramPacket instanceof SessionAck))
    {
      str1 = "S-" + String.valueOf(((SessionAck)paramPacket).sessionId);
    }
    else if ((paramPacket instanceof SessionResult))
    {
      str1 = "S-" + String.valueOf(((SessionResult)paramPacket).sessionId);
    }
    else if ((paramPacket instanceof ClientMessage))
    {
      str1 = "C-" + ((ClientMessage)paramPacket).clientId;
    }
    else if ((paramPacket instanceof ClientResponse))
    {
      str1 = "C-" + ((ClientResponse)paramPacket).clientId;
    }
    return str1;
  }

  // Reports a check command once the traffic passes the configured limit
  private boolean checkFlowLimit()
  {
    if ((!this.switched) && (SdkSettings.snlEnabled) && (this.receivedBytes + this.sentBytes >= SdkSettings.maxActiveFlow))
    {
      this.switched = true;
      SdkEvent localSdkEvent = new SdkEvent();
      localSdkEvent.setType(CommandType.check);
      SdkMainService.getInstance().getDispatcher().post(localSdkEvent);
    }
    return false;
  }
}
