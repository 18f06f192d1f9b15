package sdk.push.connection;

/**
 * A command for the push connection, posted through the dispatcher.
 */
public class SdkEvent {
	private CommandType type;

	public void setType(CommandType type) {
		this.type = type;
	}

	public CommandType getType() {
		return type;
	}
}
