package sdk.protocol.push.core.message.packets;

import sdk.base.net.protocol.packet.Packet;

/** Server to client: the session id given to a register id. */
public class RegisterResponse extends Packet {
	public String registerId;
	public long sessionId;

	public String getRegisterId() {
		return registerId;
	}

	public RegisterResponse() {
		super(5);
	}
}
