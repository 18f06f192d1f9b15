package sdk.push.connection;

import com.igexin.sdk.SdkMainService;

import sdk.config.store.SdkSettings;
import sdk.push.message.StatusRequest;
import sdk.net.heartbeat.ScheduledTask;

class HeartbeatTask extends ScheduledTask
{
  final ConnectionManager manager;

  HeartbeatTask(ConnectionManager manager, long delay)
  {
    super(delay);
    this.manager = manager;
  }

  @Override
  public int getPriority()
  {
    return Integer.MIN_VALUE;
  }

  @Override
  protected void onTick()
  {
    if (!SdkSettings.initDone)
    {
      if (SdkMainService.getInstance().getSocketState() == 0)
      {
        this.manager.callCache.setStore(new StatusRequest());
        this.manager.callCache.refresh();
      }
    }
  }
}
