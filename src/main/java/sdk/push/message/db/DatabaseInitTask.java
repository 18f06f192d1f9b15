package sdk.push.message.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

import sdk.pipeline.CallCache;
import sdk.base.core.task.MessageListener;
import sdk.config.store.DatabaseCallback;

public class DatabaseInitTask extends MessageListener
{
  Context context;
  List<DatabaseCallback> callbacks;
  protected SQLiteDatabase database;
  protected Cursor cursor;
  boolean rebuild;

  public DatabaseInitTask(Context context)
  {
    super(1);
    this.context = context;
    this.callbacks = new LinkedList<DatabaseCallback>();
  }

  public void addTask(DatabaseCallback callback)
  {
    this.callbacks.add(callback);
  }

  public void setRebuild(boolean rebuild)
  {
    this.rebuild = rebuild;
  }

  @Override
  public void execute()
  {
    super.execute();
    this.database = DatabaseHelper.open(this.context);
    // Tables of schema versions before 5 are dropped
    if (this.database.getVersion() < 5)
    {
      this.database.execSQL("DROP TABLE IF EXISTS config");
      this.database.execSQL("DROP TABLE IF EXISTS configimsi");
      this.database.execSQL("DROP TABLE IF EXISTS unSendData");
      this.database.execSQL("DROP TABLE IF EXISTS tempSendData");
      this.database.execSQL("DROP TABLE IF EXISTS ca");
    }
    for (DatabaseCallback callback : this.callbacks)
    {
      callback.onCreate(this.database);
    }
    this.database.setVersion(5);
    for (DatabaseCallback callback : this.callbacks)
    {
      if (this.rebuild)
      {
        callback.onPersist(this.database);
      }
      else
      {
        callback.onOpen(this.database, this.cursor);
      }
    }
    CallCache.getInstance().setStore(new DatabaseEvent(-980948));
    CallCache.getInstance().refresh();
  }

  @Override
  protected void onComplete()
  {
  }

  @Override
  public final int getPriority()
  {
    return -2147483640;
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
      }
    }
  }

  @Override
  public void markDone()
  {
    super.markDone();
    this.done = true;
    this.recyclable = true;
  }
}
