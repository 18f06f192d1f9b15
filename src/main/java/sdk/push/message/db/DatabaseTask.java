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

  public DatabaseTask(Context context)
  {
    super(1);
    this.context = context;
  }

  public DatabaseTask(Context context, ContentValues values)
  {
    super(1);
    this.context = context;
    this.values = values;
  }

  @Override
  public void execute()
  {
    super.execute();
    this.database = DatabaseHelper.open(this.context);
    runQuery();
    if (this.event == null)
      return;
    CallCache.getInstance().setStore(this.event);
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
      catch (Exception e)
      {
        e.printStackTrace();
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
