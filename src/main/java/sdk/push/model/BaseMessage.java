package sdk.push.model;

import java.io.Serializable;

/**
 * A node of a push message, found by its id; next is the id of the node that runs after it.
 */
public class BaseMessage implements Serializable {
	private String id = "";
	private String next = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
