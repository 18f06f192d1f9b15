/*
 * A thin wrapper over one private SQLite database. The constructor creates the four tables when
 * they are missing. The query, delete and update methods build an equality WHERE clause from key
 * names and bind the values separately.
 */
package sdk.config.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The message database: push messages and install records, the host apps, cached images and the
 * BI counters. Rows are selected by columns that equal the given values.
 */
public class MessageDb {
	private final SQLiteDatabase db;

	public MessageDb(Context context) {
		// MODE_PRIVATE keeps the file to this app. The database is created on first use.
		db = context.openOrCreateDatabase("gexin_message.db", Context.MODE_PRIVATE, null);
		// "if not exists" makes each launch safe to repeat on an existing database, but columns
		// added here later would not reach old tables.
		db.execSQL("create table if not exists table_message2 (id integer primary key autoincrement, messageid text,"
				+ " taskid text, appid text, key text, info text, msgextra blob, createtime text)");
		db.execSQL("create table if not exists table_appinfo (appid text primary key, packagename text, bound integer)");
		db.execSQL("create table if not exists table_image (imageurl text, imagesrc text, taskid text, createtime integer)");
		db.execSQL("create table if not exists table_biinfo (id integer primary key, login_count integer default 0,"
				+ " logine_er_connecter_count integer default 0, heartbeat_count integer default 0,"
				+ " heartbeat_er_count integer default 0, message_count integer default 0,"
				+ " feedback_count integer default 0, popup_count integer default 0,"
				+ " download_count integer default 0, install_count integer default 0)");
		// "or ignore" keeps exactly one counter row, id 1, however many times this runs. Its
		// counters start at their column default 0.
		db.execSQL("insert or ignore into table_biinfo (id) values (1)");
	}

	/**
	 * Keys {"appid","taskid"} give "appid=? and taskid=?". The values array must list the bound
	 * values in the same count and order. Null keys give a null clause, which matches every row.
	 */
	private static String where(String[] keys) {
		if (keys == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.length; i++) {
			sb.append(i > 0 ? " and " : "").append(keys[i]).append("=?");
		}
		return sb.toString();
	}

	public Cursor query(String table, String[] keys, String[] values, String[] columns, String orderBy) {
		return db.query(table, columns, where(keys), values, null, null, orderBy);
	}

	public int delete(String table, String[] keys, String[] values) {
		return db.delete(table, where(keys), values);
	}

	public long insert(String table, ContentValues values) {
		return db.insert(table, null, values);
	}

	public int update(String table, ContentValues values, String[] keys, String[] keyValues) {
		return db.update(table, values, where(keys), keyValues);
	}

	public void close() {
		db.close();
	}
}
