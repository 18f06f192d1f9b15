package sdk.net.protocol.socket.message;

/**
 * One message of a frame: its type byte, the header flags it asks for, and its content.
 */
public class Message2 {
	public byte type;
	public byte flags;
	public int length;
	public byte[] content;

	public void setContent(byte[] content) {
		this.content = content;
		this.length = content == null ? 0 : content.length;
	}
}
