package sdk.push.message;

import sdk.base.core.task.BaseMessage;

public class ConfigRequest extends BaseMessage
{
  @Override
  public final int getType()
  {
    return 69640;
  }
}
