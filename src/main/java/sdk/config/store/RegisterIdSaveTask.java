/*
 * Writes the static SdkSettings.registerId as text under key name registerid with argument 21,
 * calling putConfig on the SdkSettings passed in rather than on getInstance().
 */
package sdk.config.store;

import android.content.Context;
import sdk.push.message.db.DatabaseTask;

class RegisterIdSaveTask extends DatabaseTask {

	final SdkSettings owner;

	RegisterIdSaveTask(SdkSettings owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	public void runQuery() {
		owner.putConfig(database, 21, "registerid",
				String.valueOf(SdkSettings.registerId));
	}

}
