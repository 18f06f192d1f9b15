package sdk.push.message.db;

/**
 * Posted to the engine when a database task is done; -980948 means the settings are loaded.
 */
public class DatabaseEvent {
	public final int id;

	public DatabaseEvent(int id) {
		this.id = id;
	}
}
