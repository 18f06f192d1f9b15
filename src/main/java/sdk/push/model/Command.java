/*
 * Extends BaseMessage with sender and receiver, message and app ids, content, action and extra
 * strings, plus offline, retry and silent flags; a new object has every string null and every flag
 * false, and each field has a plain setter and getter.
 */
package sdk.push.model;

public class Command extends BaseMessage {

	private String sender = null;
	private String receiver = null;
	private String messageId;
	private String appId;
	private String content = null;
	private String action = null;
	private boolean offline = false;
	private boolean retry = false;
	private boolean silent = false;

	private String extra = null;
	
	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setRetry(boolean retry) {
		this.retry = retry;
	}

	public boolean isOffline() {
		return offline;
	}
	
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public boolean isRetry() {
		return retry;
	}
	
	public boolean isSilent() {
		return silent;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getContent() {
		// Unlike the other getters, this one turns a null content into "", so callers get "" both
		// before setContent and after setContent(null), and never need a null check here.
		return content == null ? "" : content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}

	public String getSender() {
		return sender;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

}
