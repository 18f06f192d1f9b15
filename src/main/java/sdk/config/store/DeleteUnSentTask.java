/*
 * Deletes the unSendData row whose id column equals the stored id, binding it as a string
 * argument; the ContentValues given to the constructor go to DatabaseTask and runQuery does not
 * read them.
 */
package sdk.config.store;

import android.content.ContentValues;
import android.content.Context;
import sdk.push.message.db.DatabaseTask;

class DeleteUnSentTask extends DatabaseTask {

	final UnSentDataStore owner;
	final long id;

	DeleteUnSentTask(UnSentDataStore owner, Context context,
			ContentValues values, long id) {
		super(context, values);
		this.owner = owner;
		this.id = id;
	}

	@Override
	public void runQuery() {
		database.delete("unSendData", "id=?", new String[] { String.valueOf(id) });
	}

}
