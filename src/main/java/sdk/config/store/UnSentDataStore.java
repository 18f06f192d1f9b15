/*
 * Keeps records not yet sent both in a CopyOnWriteArrayList and in the unSendData SQLite table.
 * onOpen loads every row into the list and drops entries older than 24 hours, while addRecord and
 * removeById change the list at once and hand the matching insert or delete to
 * service.pushManager. getInstance returns null until init has run.
 */
package sdk.config.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.igexin.sdk.SdkMainService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import sdk.push.model.CmdMessage;

/**
 * 未发送数据缓存，持久化到 unSendData 表
 */
public class UnSentDataStore implements DatabaseCallback {
	private SdkMainService service;
	@SuppressWarnings("unchecked")
	private List unSentList;

	private static UnSentDataStore instance = null;

	public static UnSentDataStore getInstance() {
		return instance;
	}

	/**
	 * Only the first call creates the store; later calls return it, and their context is not used.
	 */
	public static UnSentDataStore init(SdkMainService context) {
		if (instance == null) {
			instance = new UnSentDataStore(context);
		}
		return instance;
	}

	@SuppressWarnings("unchecked")
	private UnSentDataStore(SdkMainService context) {
		this.service = context;
		this.unSentList = new CopyOnWriteArrayList();
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("create table if not exists "
				+ "unSendData"
				+ " (id integer primary key,data text,type integer,time integer)");
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onOpen(SQLiteDatabase database, Cursor result) {
		try {
			// The cursor argument is replaced by this query, so whatever the caller passed is not
			// read; each row becomes a CmdMessage.
			result = database.rawQuery("select id,data,type,time from "
					+ "unSendData", null);
			long now = System.currentTimeMillis();
			if (null != result) {
				while (result.moveToNext()) {
					long id = result.getLong(0);
					String data = result.getString(1);
					byte type = (byte) result.getInt(2);
					long time = result.getLong(3);

					unSentList.add(new CmdMessage(id, data, type, time));

					// 86400000 ms is 24 × 60 × 60 × 1000; a row stamped 25 hours ago gives
					// 90000000, which is larger, so it is added and then taken out again by
					// removeById, which also queues its delete.
					if (now - time > 86400000) //24h
						removeById(id);
				}
			}

		} catch (Exception e) {

		} finally {
			if (null != result) {
				result.close();
				result = null;
			}
		}

	}

	@Override
	public void onPersist(SQLiteDatabase database) {
	}

	@SuppressWarnings("unchecked")
	public List getUnSentList() {
		return unSentList;
	}

	public static ContentValues toContentValues(CmdMessage data) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", data.getId());
		contentValues.put("data", data.getData());
		contentValues.put("type", data.getType());
		contentValues.put("time", data.getTime());
		return contentValues;
	}

	@SuppressWarnings("unchecked")
	public void addRecord(CmdMessage data) {
		if (data != null) {

			// 1、全部不超过15条
			if (unSentList.size() >= 15) {
				return;
			}

			// 2、根据type限制条数
			switch (data.getType()) {
			case 1:
				if (countByType(1) >= 1)
					return;
				break;
			case 2:
				if (countByType(2) >= 3)
					return;
				break;
			case 3:
				if (countByType(3) >= 15)
					return;
				break;
			case 5:
				if (countByType(5) >= 3)
					return;
				break;
			case 6:
				if (countByType(6) >= 10)
					return;
				break;
			}


			// The memory list is updated first, then the database insert is handed to service.pushManager.
			unSentList.add(data);
			service.pushManager.execute(new InsertUnSentTask(this, service, toContentValues(data)), false, true);
		}
	}

	@SuppressWarnings("unchecked")
	private int countByType(int type) {
		int retVal = 0;
		for (CmdMessage element : (List<CmdMessage>) unSentList) {
			if (element.getType() == type) {
				retVal++;
			}
		}

		return retVal;
	}

	@SuppressWarnings("unchecked")
	public boolean removeById(long id) {
		CmdMessage deleteObj = findById(id);
		if (deleteObj != null) {
			unSentList.remove(deleteObj);
			service.pushManager.execute(new DeleteUnSentTask(this, service, toContentValues(deleteObj), id), true, false);
			return true;
		}

		return false;
	}

	@SuppressWarnings("unchecked")
	private CmdMessage findById(long id) {
		for (CmdMessage element : (List<CmdMessage>) unSentList) {
			if (element.getId() == id) {
				return element;
			}
		}
		return null;
	}

}
