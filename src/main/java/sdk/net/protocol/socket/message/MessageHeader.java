package sdk.net.protocol.socket.message;

/**
 * A frame header; its flags byte holds the compress bits (0xc0) and the encrypt bits (0x30).
 */
public class MessageHeader {
	public static final int VERSION_NO = 1;

	public int magic;
	public int headerLength;
	public int version;
	public int messageCount;
	public int reserved;
	public int encryptFlag;
	public byte compressFlag;

	public void setFlags(byte flags) {
		encryptFlag = flags & 0x30;
		compressFlag = (byte) (flags & 0xc0);
	}

	public int getFlags() {
		return (compressFlag & 0xc0) | (encryptFlag & 0x30);
	}
}
