package sdk.push.message.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import sdk.pipeline.CallCache;
import sdk.base.core.task.MessageListener;
import sdk.config.store.DatabaseCallback;

public class DatabaseInitTask extends MessageListener
{
  Context context;
  List callbacks;
  protected SQLiteDatabase database;
  protected Cursor cursor;
  boolean rebuild;

  public DatabaseInitTask(Context paramContext)
  {
    super(1);
    this.context = paramContext;
    LinkedList localLinkedList = new LinkedList();
    this.callbacks = localLinkedList;
  }

  public void addTask(DatabaseCallback paramCallback)
  {
    this.callbacks.add(paramCallback);
  }

  public void setRebuild(boolean paramBoolean)
  {
    this.rebuild = paramBoolean;
  }

  @Override
  public void execute()
  {
    super.execute();
    this.database = DatabaseHelper.open(this.context);
    int k = this.database.getVersion();
    // Tables of schema versions before 5 are dropped
    if (k < 5)
    {
      this.database.execSQL("DROP TABLE IF EXISTS config");
      this.database.execSQL("DROP TABLE IF EXISTS configimsi");
      this.database.execSQL("DROP TABLE IF EXISTS unSendData");
      this.database.execSQL("DROP TABLE IF EXISTS tempSendData");
      this.database.execSQL("DROP TABLE IF EXISTS ca");
    }
    Iterator localIterator = this.callbacks.iterator();
    while (localIterator.hasNext())
    {
      DatabaseCallback localCallback2 = (DatabaseCallback)localIterator.next();
      SQLiteDatabase localSQLiteDatabase2 = this.database;
      localCallback2.onCreate(localSQLiteDatabase2);
    }
    this.database.setVersion(5);
    Iterator localIterator2 = this.callbacks.iterator();
    while (localIterator2.hasNext())
    {
      DatabaseCallback localCallback1 = (DatabaseCallback)localIterator2.next();
      boolean bool = this.rebuild;
      SQLiteDatabase localSQLiteDatabase1 = this.database;
      if (bool == true)
      {
        localCallback1.onPersist(localSQLiteDatabase1);
      }
      else
      {
        Cursor localCursor = this.cursor;
        localCallback1.onOpen(localSQLiteDatabase1, localCursor);
      }
    }
    CallCache localCallCache = CallCache.getInstance();
    DatabaseEvent localDatabaseEvent = new DatabaseEvent(-980948);
    localCallCache.setStore(localDatabaseEvent);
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
      catch (Exception localException)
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
