/*
 * Writes the ContentValues given at construction into unSendData with SQLite replace, so a row
 * whose id primary key already exists is overwritten instead of raising a conflict.
 */
package sdk.config.store;

import android.content.ContentValues;
import android.content.Context;
import sdk.push.message.db.DatabaseTask;

class InsertUnSentTask extends DatabaseTask {

	final UnSentDataStore owner;

	InsertUnSentTask(UnSentDataStore owner, Context context,
			ContentValues values) {
		super(context, values);
		this.owner = owner;
	}

	@Override
	public void runQuery() {
		database.replace("unSendData", null, values);
	}

}
