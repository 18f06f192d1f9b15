/*
 * Writes up to ten SdkSettings static values through owner.putConfig with arguments 27 to 36 in
 * the order shown, each converted to text with String.valueOf.
 */
package sdk.config.store;

import android.content.Context;
import sdk.push.message.db.DatabaseTask;

class StatsSaveTask extends DatabaseTask {

	final SdkSettings owner;

	StatsSaveTask(SdkSettings owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	public void runQuery() {
		// A zero lastGetSdkConfigTime is skipped, so only a time that has been set is written,
		// while the nine values below are written on every run.
		if (SdkSettings.lastGetSdkConfigTime != 0) {
			owner.putConfig(database, 27, "lastGetSdkConfigTime",
					String.valueOf(SdkSettings.lastGetSdkConfigTime));
		}

		owner.putConfig(database, 28, "doMainBackUp",
				String.valueOf(SdkSettings.domainBackupEnabled));
		owner.putConfig(database, 29, "readLocalCell",
				String.valueOf(SdkSettings.readLocalCell));
		owner.putConfig(database, 30, "uploadAppList",
				String.valueOf(SdkSettings.uploadAppList));
		owner.putConfig(database, 31, "sendMessage",
				String.valueOf(SdkSettings.sendMessage));
		owner.putConfig(database, 32, "setTag",
				String.valueOf(SdkSettings.setTag));
		owner.putConfig(database, 33, "setSilentTime",
				String.valueOf(SdkSettings.setSilentTime));
		owner.putConfig(database, 34, "ca",
				String.valueOf(SdkSettings.caEnabled));
		owner.putConfig(database, 35, "snl",
				String.valueOf(SdkSettings.snlEnabled));
		owner.putConfig(database, 36, "maxActiveFlow",
				String.valueOf(SdkSettings.maxActiveFlow));
	}

}
