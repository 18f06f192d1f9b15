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

  public void init(Context context, CallCache callCache, ConnectionListener listener)
  {
    this.context = context;
    this.callCache = callCache;
    this.listener = listener;
  }

  public void setActive(boolean active)
  {
    if (this.active != active)
    {
      this.active = active;
      this.switched = false;
      if (active)
      {
        this.sentBytes = 0L;
        this.receivedBytes = 0L;
        this.retryDelay = 0L;
        this.callCache.setStore(new ConfigRequest());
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

  public int sendPacket(String key, Packet packet)
  {
    if (key == null || packet == null)
      return -1;
    if (this.active)
    {
      if (packet.type == 6 || packet.type == 4 || packet.type == 36 || packet.type == 0)
      {
        if (this.callCache.submitWithCallback(ServerConfig.primarySocketHost, 3, SdkMainService.getCodec(), packet, true, ServerConfig.socketTimeout, new ServiceEventListener(SdkMainService.getInstance())) == null)
          return -2;
      }
      else if (this.callCache.submit(ServerConfig.primarySocketHost, 3, SdkMainService.getCodec(), packet, true) == null)
      {
        return -2;
      }
      byte[] data = packet.getData();
      if (data != null)
        this.sentBytes += data.length + 8L;
      else
        this.sentBytes += 8L;
      checkFlowLimit();
      return 0;
    }
    return SdkMainService.getInstance().getDispatcher().send(key, packet);
  }

  public void resetRetryDelay()
  {
    this.retryDelay = 0L;
    if ((!this.active) && (this.listener != null))
      this.listener.onRetryReset();
  }

  public void handleDisconnect(boolean byUser)
  {
    if (!byUser)
    {
      CrashLogger.writeLog("disconnected|network");
      HeartbeatManager.getInstance().onHeartbeatEvent(HeartbeatEvent.NETWORK_ERROR);
      NetworkChecker.onDisconnect();
      NetworkChecker.onNetworkError();
      Cursor cursor = null;
      try
      {
        // Counts the failed connection in the statistics table
        cursor = SdkMainService.getInstance().database.query("table_biinfo", null, null, null, null);
        if (cursor != null && cursor.moveToFirst())
        {
          int count = cursor.getInt(cursor.getColumnIndexOrThrow("logine_er_connecter_count"));
          ContentValues values = new ContentValues();
          values.put("logine_er_connecter_count", count + 1);
          SdkMainService.getInstance().database.update("table_biinfo", values, null, null);
        }
      }
      catch (Exception e)
      {
      }
      finally
      {
        if (cursor != null)
          cursor.close();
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
      this.listener.onDisconnected(byUser);
  }

  public void handleReceive(Packet packet)
  {
    if (packet == null)
      return;
    if (this.active)
    {
      String key = getSenderKey(packet);
      if (key.equals("S-") || key.equals("R-"))
        return;
      if (key.length() > 0 && !key.equals("C-") && !key.equals("C-" + SdkSettings.encodeSessionId()) && !key.equals("R-" + SdkSettings.registerId) && !key.equals("S-" + SdkSettings.sessionId))
        SdkMainService.getInstance().getDispatcher().dispatch(key, packet);
      else if (this.listener != null)
        this.listener.onReceive(packet);
      byte[] data = packet.getData();
      if (data != null)
        this.receivedBytes += data.length + 8L;
      else
        this.receivedBytes += 8L;
      checkFlowLimit();
    }
    else if (this.listener != null)
    {
      this.listener.onReceive(packet);
    }
  }

  public void scheduleReconnect()
  {
    boolean enabled = ServerConfig.enableSdk;
    boolean notStopped = new com.igexin.sdk.DeviceRegistrar(this.context).check();
    boolean silent = SdkSettings.isInSilentTime(System.currentTimeMillis());
    boolean notBlocked = !SdkSettings.isBlocked();
    if (enabled && notStopped && !silent && notBlocked)
    {
      NetworkInfo info = SdkMainService.getInstance().connectivityManager.getActiveNetworkInfo();
      if (info != null && info.isAvailable())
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
  private long addJitter(long delay)
  {
    long spread = delay / 10L;
    return delay + (long)(Math.random() * spread * 2.0D - spread);
  }

  // Builds the routing key of a packet: "R-", "S-" or "C-" followed by its id
  private String getSenderKey(Packet packet)
  {
    String key = "";
    if (packet instanceof RegisterResponse)
    {
      key = "R-" + ((RegisterResponse)packet).getRegisterId();
    }
    else if (packet instanceof RegisterNotification)
    {
      key = "R-" + ((RegisterNotification)packet).registerId;
    }
    else if (packet instanceof SessionMessage)
    {
      key = "S-" + ((SessionMessage)packet).sessionId;
    }
    else if (packet instanceof SessionResponse)
    {
      if (((SessionResponse)packet).sessionId != 0L)
        key = "S-" + ((SessionResponse)packet).sessionId;
    }
    else if (packet instanceof SessionAck)
    {
      key = "S-" + ((SessionAck)packet).sessionId;
    }
    else if (packet instanceof SessionResult)
    {
      key = "S-" + ((SessionResult)packet).sessionId;
    }
    else if (packet instanceof ClientMessage)
    {
      key = "C-" + ((ClientMessage)packet).clientId;
    }
    else if (packet instanceof ClientResponse)
    {
      key = "C-" + ((ClientResponse)packet).clientId;
    }
    return key;
  }

  // Reports a check command once the traffic passes the configured limit
  private boolean checkFlowLimit()
  {
    if (!this.switched && SdkSettings.snlEnabled && this.receivedBytes + this.sentBytes >= SdkSettings.maxActiveFlow)
    {
      this.switched = true;
      SdkEvent event = new SdkEvent();
      event.setType(CommandType.check);
      SdkMainService.getInstance().getDispatcher().post(event);
    }
    return false;
  }
}
