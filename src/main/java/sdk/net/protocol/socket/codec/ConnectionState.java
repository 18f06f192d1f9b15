package sdk.net.protocol.socket.codec;

/**
 * The decoder's progress on one connection.
 */
public class ConnectionState {
	// 0: reading a header, 1: reading messages
	public int state = 0;
	public int offset = 0;
	public byte[] data;
	public int messageLength = 0;
	public int readCount = 0;
	public int messageCount = 0;

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
		this.readCount = 0;
	}
}
