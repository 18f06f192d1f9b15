package sdk.base.net.protocol.packet;

/**
 * A push protocol packet; type is its type byte on the wire and data its encoded content.
 */
public class Packet {
	public int type;
	protected byte[] data;

	public Packet(int type) {
		this.type = type;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
