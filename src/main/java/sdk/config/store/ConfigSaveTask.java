/*
 * On the task's database, runQuery calls owner.onPersist first, then the static
 * SdkSettings.saveSession, then owner.saveDeviceId, always in that order.
 */
package sdk.config.store;

import android.content.Context;
import sdk.push.message.db.DatabaseTask;

class ConfigSaveTask extends DatabaseTask {

	final SdkSettings owner;

	ConfigSaveTask(SdkSettings owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	public void runQuery() {
		owner.onPersist(database);
		SdkSettings.saveSession();
		owner.saveDeviceId();
	}

}
