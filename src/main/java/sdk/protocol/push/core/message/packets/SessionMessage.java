package sdk.protocol.push.core.message.packets;

import sdk.base.net.protocol.packet.Packet;

/** Client to server: logs in with a session id. */
public class SessionMessage extends Packet {
	public long sessionId;

	public SessionMessage() {
		super(6);
	}
}
