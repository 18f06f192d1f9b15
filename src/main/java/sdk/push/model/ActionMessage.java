/*
 * Extends BaseMessage with action id, name and data strings; each starts as an empty string rather
 * than null, so the getters return "" until a setter replaces it.
 */
package sdk.push.model;

/**
 * 带action字段的BaseMessage
 * 
 */
public class ActionMessage extends BaseMessage {

	private String actionId = "";
	private String actionName = "";
	private String actionData = "";

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionData(String actionData) {
		this.actionData = actionData;
	}

	public String getActionData() {
		return actionData;
	}

}
