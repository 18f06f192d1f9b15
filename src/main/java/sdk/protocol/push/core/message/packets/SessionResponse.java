package sdk.protocol.push.core.message.packets;

import sdk.base.net.protocol.packet.Packet;

/** Server to client: login accepted; a session id of 0 means refused. */
public class SessionResponse extends Packet {
	public long sessionId;

	public SessionResponse() {
		super(7);
	}
}
