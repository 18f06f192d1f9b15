/*
 * Implements DatabaseCallback with empty onCreate, onOpen and onPersist, so calling these hooks
 * creates no table and reads or writes nothing.
 */
package sdk.config.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.igexin.sdk.SdkMainService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 数据库空置占位类
 */
public class NoopDbHelper implements DatabaseCallback {

	@SuppressWarnings("unused")
	private SdkMainService service;
	@SuppressWarnings("unused")
	private List cache;

	private static NoopDbHelper instance = null;

	/**
	 * Lazy singleton: only the first call creates the instance and keeps its service, and the
	 * argument of any later call has no effect.
	 */
	public static NoopDbHelper getInstance(SdkMainService service) {
		if (instance == null) {
			instance = new NoopDbHelper(service);
		}
		return instance;
	}

	private NoopDbHelper(SdkMainService service) {
		this.service = service;
		this.cache = new CopyOnWriteArrayList();
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
	}

	@Override
	public void onOpen(SQLiteDatabase database, Cursor cursor) {
	}

	@Override
	public void onPersist(SQLiteDatabase database) {
	}

}
