/*
 * Extends BaseMessage with title, body, url, icon url, image id and extra strings plus an untyped
 * items list, and declares Serializable; every field starts null until set.
 */
package sdk.push.model;

import java.io.Serializable;
import java.util.List;

public class AppMessage extends BaseMessage implements Serializable {

	private String title;
	private String body;
	private String url;
	private String iconUrl;
	private String imageId;
	private String extra = null;
	/**
	 * setItems stores the caller's list itself and getItems returns that same object, so changes
	 * made through either reference are shared.
	 */
	private List items;
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public List getItems() {
		return items;
	}

	public void setItems(List items) {
		this.items = items;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
