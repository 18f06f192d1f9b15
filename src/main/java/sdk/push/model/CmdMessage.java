/*
 * An immutable upstream-message record. Its id, text data, type byte and time are set once in the
 * constructor and only read afterwards.
 */
package sdk.push.model;

/**
 * An upstream message kept until the server answers it.
 */
public class CmdMessage {
	private final long id;
	private final String data;
	private final byte type;
	private final long time;

	public CmdMessage(long id, String data, byte type, long time) {
		this.id = id;
		this.data = data;
		this.type = type;
		this.time = time;
	}

	public long getId() {
		return id;
	}

	public String getData() {
		return data;
	}

	public byte getType() {
		return type;
	}

	public long getTime() {
		return time;
	}
}
