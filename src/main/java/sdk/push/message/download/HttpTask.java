package sdk.push.message.download;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import sdk.pipeline.CallCache;
import sdk.base.core.task.MessageListener;

public class HttpTask extends MessageListener
{
  public HttpRequest request;
  public HttpRequestBase httpRequest;
  public HttpClient httpClient;

  public HttpTask(HttpRequest paramHttpRequest)
  {
    super(0);
    this.request = paramHttpRequest;
  }

  @Override
  public final void execute()
  {
    try
    {
      super.execute();
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
      if ((this.request != null) && (this.request.url != null))
      {
        this.httpClient = new DefaultHttpClient();
        HttpResponse localResponse;
        if ((this.request.body == null) && (this.request.bodyStream == null))
        {
          HttpGet localHttpGet = new HttpGet(URI.create(this.request.url));
          this.httpRequest = localHttpGet;
          localResponse = this.httpClient.execute(localHttpGet);
        }
        else
        {
          HttpPost localHttpPost = new HttpPost(URI.create(this.request.url));
          this.httpRequest = localHttpPost;
          if (this.request.bodyStream != null)
          {
            InputStream localInputStream = this.request.bodyStream;
            localHttpPost.setEntity(new InputStreamEntity(localInputStream, this.request.bodyLength));
          }
          else
          {
            ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(this.request.body);
            localHttpPost.setEntity(new InputStreamEntity(localByteArrayInputStream, this.request.body.length));
          }
          localResponse = this.httpClient.execute(localHttpPost);
        }
        if (localResponse.getStatusLine().getStatusCode() == 200)
        {
          this.request.checkResponse(EntityUtils.toByteArray(localResponse.getEntity()));
          CallCache.getInstance().setStore(this.request);
          CallCache.getInstance().refresh();
          return;
        }
        throw new Exception("Http response code is : " + localResponse.getStatusLine().getStatusCode());
      }
    }
    catch (Throwable localThrowable)
    {
      throw sneakyThrow(localThrowable);
    }
    finally
    {
      if (this.httpClient != null)
        this.httpClient.getConnectionManager().shutdown();
    }
  }

  @Override
  public void abort()
  {
    super.abort();
    if (this.httpRequest != null)
      this.httpRequest.abort();
    this.httpClient = null;
  }

  @Override
  public void markDone()
  {
    this.done = true;
  }

  @Override
  public final int getPriority()
  {
    return -2147483639;
  }

  @Override
  protected void onComplete()
  {
  }

  // Rethrows any throwable without declaring checked exceptions
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable paramThrowable) throws T
  {
    throw (T)paramThrowable;
  }
}
