package sdk.push.message;

import sdk.base.core.task.BaseMessage;

public class StatusRequest extends BaseMessage
{
  @Override
  public final int getType()
  {
    return 65543;
  }
}
