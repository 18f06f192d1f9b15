package sdk.config.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A part whose tables DatabaseInitTask creates, then loads, or rewrites after a rebuild.
 */
public interface DatabaseCallback {
	void onCreate(SQLiteDatabase db);

	void onOpen(SQLiteDatabase db, Cursor cursor);

	void onPersist(SQLiteDatabase db);
}
