package sdk.protocol.core.io.packet.message;

import sdk.base.net.protocol.packet.Packet;

/**
 * A data message between client and server: JSON content under the client's id.
 */
public class ClientMessage extends Packet {
	public String sessionId;
	public String sessionKey;
	public String content;
	public String clientId;

	public ClientMessage() {
		super(36);
	}

	public void init() {
		sessionId = "";
		sessionKey = "";
		content = "";
		clientId = "";
	}
}
