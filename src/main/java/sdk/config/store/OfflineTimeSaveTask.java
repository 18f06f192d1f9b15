/*
 * Writes the current static SdkSettings.lastOfflineTime as text through
 * SdkSettings.getInstance().putConfig, under key name lastOfflineTime with argument 18.
 */
package sdk.config.store;

import android.content.Context;
import sdk.push.message.db.DatabaseTask;

final class OfflineTimeSaveTask extends DatabaseTask {

	OfflineTimeSaveTask(Context context) {
		super(context);
	}

	@Override
	public void runQuery() {
		SdkSettings.getInstance().putConfig(database, 18, "lastOfflineTime",
				String.valueOf(SdkSettings.lastOfflineTime));
	}

}
