package sdk.protocol.push.core.message.packets;

import sdk.base.net.protocol.packet.Packet;

/** The answer to a ClientMessage, naming the id of the message it answers. */
public class ClientResponse extends Packet {
	public String clientId;
	public String messageId;

	public ClientResponse() {
		super(37);
	}
}
