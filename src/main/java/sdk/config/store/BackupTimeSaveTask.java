/*
 * Writes the current static SdkSettings.lastChange2BackupTime as text through putConfig on the
 * task's database, under key name lastChange2BackupTime with argument 19.
 */
package sdk.config.store;

import android.content.Context;
import sdk.push.message.db.DatabaseTask;

final class BackupTimeSaveTask extends DatabaseTask {

	BackupTimeSaveTask(Context context) {
		super(context);
	}

	@Override
	public void runQuery() {
		SdkSettings.getInstance().putConfig(database, 19,
				"lastChange2BackupTime",
				String.valueOf(SdkSettings.lastChange2BackupTime));
	}

}
