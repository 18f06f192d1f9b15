package sdk.push.message.download;

import java.io.ByteArrayInputStream;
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

  public HttpTask(HttpRequest request)
  {
    super(0);
    this.request = request;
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
        HttpResponse response;
        if (this.request.body == null && this.request.bodyStream == null)
        {
          HttpGet get = new HttpGet(URI.create(this.request.url));
          this.httpRequest = get;
          response = this.httpClient.execute(get);
        }
        else
        {
          HttpPost post = new HttpPost(URI.create(this.request.url));
          this.httpRequest = post;
          if (this.request.bodyStream != null)
          {
            post.setEntity(new InputStreamEntity(this.request.bodyStream, this.request.bodyLength));
          }
          else
          {
            post.setEntity(new InputStreamEntity(new ByteArrayInputStream(this.request.body), this.request.body.length));
          }
          response = this.httpClient.execute(post);
        }
        if (response.getStatusLine().getStatusCode() == 200)
        {
          this.request.checkResponse(EntityUtils.toByteArray(response.getEntity()));
          CallCache.getInstance().setStore(this.request);
          CallCache.getInstance().refresh();
          return;
        }
        throw new Exception("Http response code is : " + response.getStatusLine().getStatusCode());
      }
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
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
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
  {
    throw (T)t;
  }
}
