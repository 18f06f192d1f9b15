package sdk.push.message.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import sdk.pipeline.CallCache;
import sdk.base.core.task.MessageListener;

public abstract class DatabaseTask extends MessageListener
{
  Context context;
  protected SQLiteDatabase database;
  protected Cursor cursor;
  public DatabaseEvent event;
  protected ContentValues values;

  public DatabaseTask(Context paramContext)
  {
    super(1);
    this.context = paramContext;
  }

  public DatabaseTask(Context paramContext, ContentValues paramContentValues)
  {
    super(1);
    this.context = paramContext;
    this.values = paramContentValues;
  }

  @Override
  public void execute()
  {
    super.execute();
    this.database = DatabaseHelper.open(this.context);
    runQuery();
    if (this.event == null)
      return;
    CallCache localCallCache = CallCache.getInstance();
    DatabaseEvent localDatabaseEvent = this.event;
    localCallCache.setStore(localDatabaseEvent);
    CallCache.getInstance().refresh();
  }

  public abstract void runQuery();

  @Override
  protected void onComplete()
  {
  }

  @Override
  public final int getPriority()
  {
    return -2147483641;
  }

  @Override
  public void dispose()
  {
    super.dispose();
    if ((this.cursor != null) && (!this.cursor.isClosed()))
    {
      try
      {
        this.cursor.close();
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }

  @Override
  public void markDone()
  {
    this.done = true;
    this.recyclable = true;
  }
}
