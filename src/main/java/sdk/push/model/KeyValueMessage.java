/*
 * Extends BaseMessage with one key and one value string, both null until set through their
 * setters.
 */
package sdk.push.model;

public class KeyValueMessage extends BaseMessage {
	private String key = null;
	private String value = null;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
