package sdk.protocol.push.core.message.packets;

import sdk.base.net.protocol.packet.Packet;

/** Server to client: the session has ended. */
public class SessionResult extends Packet {
	public long sessionId;

	public SessionResult() {
		super(9);
	}
}
