package sdk.protocol.push.core.message.packets;

import sdk.base.net.protocol.packet.Packet;

/** Server to client: the session is acknowledged. */
public class SessionAck extends Packet {
	public long sessionId;

	public SessionAck() {
		super(8);
	}
}
