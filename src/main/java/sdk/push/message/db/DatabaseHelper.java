package sdk.push.message.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the settings database (config, configimsi, unSendData) once per process.
 */
public class DatabaseHelper {
	private static SQLiteDatabase database = null;

	public static synchronized SQLiteDatabase open(Context context) {
		if (database == null || !database.isOpen()) {
			database = context.openOrCreateDatabase("gexin_config.db", Context.MODE_PRIVATE, null);
		}
		return database;
	}
}
