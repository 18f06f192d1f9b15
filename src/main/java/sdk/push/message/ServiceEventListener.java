package sdk.push.message;

import com.igexin.sdk.SdkMainService;

import sdk.base.core.task.MessageListener;
import sdk.pipeline.CallCache;
import sdk.base.core.task.TaskCallback;
import sdk.config.store.SdkSettings;

public class ServiceEventListener extends TaskCallback
{
  SdkMainService service;

  public ServiceEventListener(SdkMainService service)
  {
    this.enabled = true;
    this.service = service;
  }

  @Override
  public void release()
  {
    super.release();
  }

  @Override
  public void onFailed(MessageListener task)
  {
    if (SdkSettings.initDone)
      CallCache.getInstance().restart();
    release();
  }

  @Override
  public void onFinished(MessageListener task)
  {
  }
}
