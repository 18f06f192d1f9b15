package sdk.protocol.core.io.packet.message;

import sdk.base.net.protocol.packet.Packet;

/**
 * The heartbeat: a frame with no message, sent by the client and echoed by the server.
 */
public class AuthRequest extends Packet {
	public AuthRequest() {
		super(0);
	}
}
