/*
 * Adds one text string to BaseMessage, null until setText.
 */
package sdk.push.model;

public class TextMessage extends BaseMessage {
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
