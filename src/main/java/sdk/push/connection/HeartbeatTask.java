package sdk.push.connection;

import com.igexin.sdk.SdkMainService;

import sdk.pipeline.CallCache;
import sdk.config.store.SdkSettings;
import sdk.push.message.StatusRequest;
import sdk.net.heartbeat.ScheduledTask;

class HeartbeatTask extends ScheduledTask
{
  final ConnectionManager manager;

  HeartbeatTask(ConnectionManager paramConnectionManager, long paramLong)
  {
    super(paramLong);
    this.manager = paramConnectionManager;
  }

  @Override
  public int getPriority()
  {
    return -2147483648;
  }

  @Override
  protected void onTick()
  {
    if (!SdkSettings.initDone)
    {
      SdkMainService localService = SdkMainService.getInstance();
      if (localService.getSocketState() == 0)
      {
        StatusRequest localStatusRequest = new StatusRequest();
        this.manager.callCache.setStore(localStatusRequest);
        CallCache localDispatcher = this.manager.callCache;
        localDispatcher.refresh();
      }
    }
  }
}
