package sdk.protocol.push.core.message.packets;

import sdk.base.net.protocol.packet.Packet;

/** Client to server: asks for a session id for this register id. */
public class RegisterNotification extends Packet {
	public String registerId;

	public RegisterNotification() {
		super(4);
	}
}
