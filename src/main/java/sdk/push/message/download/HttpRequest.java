package sdk.push.message.download;

import java.io.InputStream;

import sdk.base.core.task.BaseMessage;

public abstract class HttpRequest extends BaseMessage
{
  String url;
  byte[] body;
  InputStream bodyStream;
  long bodyLength;
  public boolean acknowledged;

  public HttpRequest(String url)
  {
    this.url = url;
  }

  public String getUrl()
  {
    return this.url;
  }

  public void setBody(byte[] body)
  {
    this.body = body;
  }

  // A reply counts as acknowledged when bytes 5 and 6 read "ok"
  public void checkResponse(byte[] response)
  {
    this.acknowledged = false;
    if (response == null)
      return;
    if (response.length < 7)
      return;
    if (response[5] == 'o' && response[6] == 'k')
      this.acknowledged = true;
  }
}
