package sdk.push.model;

/**
 * A node of a push message, found by its id.
 */
public class BaseMessage {
	private String id = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
