package sdk.push.model;

import java.io.Serializable;

/**
 * A popup's button: its label and the action id it runs.
 */
public class PopupButton extends ActionMessage implements Serializable {
	private String label;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
