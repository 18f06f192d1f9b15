/*
 * Encodes packets into messages and decodes them back. CallCache.submit calls this link's encode
 * first, then hands the resulting Message2 to the SocketProtocolCodec that turns it into bytes. On
 * the read side, decode rebuilds a packet from a message's type byte and content. Unknown types
 * and unreadable content both give null.
 */
package sdk.net.protocol.socket.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sdk.base.net.protocol.packet.Packet;
import sdk.net.protocol.socket.message.Message2;
import sdk.pipeline.Connection;
import sdk.pipeline.EncodeChain;
import sdk.pipeline.Request;
import sdk.protocol.core.io.packet.message.AuthRequest;
import sdk.protocol.core.io.packet.message.ClientMessage;
import sdk.protocol.push.core.message.packets.ClientResponse;
import sdk.protocol.push.core.message.packets.RegisterNotification;
import sdk.protocol.push.core.message.packets.RegisterResponse;
import sdk.protocol.push.core.message.packets.SessionAck;
import sdk.protocol.push.core.message.packets.SessionMessage;
import sdk.protocol.push.core.message.packets.SessionResponse;
import sdk.protocol.push.core.message.packets.SessionResult;

/**
 * Turns packets into messages and back. The type byte names the packet class; strings are written
 * as modified UTF-8 with a 2-byte length, numbers as 8-byte big-endian longs. The heartbeat
 * (AuthRequest) has no message at all.
 */
public class CommandCodec extends EncodeChain {

	public CommandCodec(String name, SocketProtocolCodec codec) {
		super(name, true);
		// Linking itself as the socket codec's next link is what lets submit reach this encoder
		// through codec.next.
		codec.next = this;
	}

	@Override
	public Object encode(Request request, Connection connection, Object obj) {
		Packet packet = (Packet) obj;
		Message2 msg = new Message2();
		// Only the low 8 bits of the packet type survive. All types used here, 0 and 4 to 37, fit
		// in one byte.
		msg.type = (byte) packet.type;
		if (packet instanceof AuthRequest) {
			// The heartbeat returns with no content set, so its message has null content and
			// length 0.
			return msg;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// A Packet subclass with no branch here gets empty content.
			if (packet instanceof RegisterNotification) {
				// writeUTF throws an IOException for strings longer than 65535 encoded bytes. The
				// catch below then returns the message with no content set.
				out.writeUTF(((RegisterNotification) packet).registerId);
			} else if (packet instanceof RegisterResponse) {
				out.writeUTF(((RegisterResponse) packet).registerId);
				out.writeLong(((RegisterResponse) packet).sessionId);
			} else if (packet instanceof SessionMessage) {
				out.writeLong(((SessionMessage) packet).sessionId);
			} else if (packet instanceof SessionResponse) {
				out.writeLong(((SessionResponse) packet).sessionId);
			} else if (packet instanceof SessionAck) {
				out.writeLong(((SessionAck) packet).sessionId);
			} else if (packet instanceof SessionResult) {
				out.writeLong(((SessionResult) packet).sessionId);
			} else if (packet instanceof ClientMessage) {
				ClientMessage cm = (ClientMessage) packet;
				out.writeUTF(cm.sessionId);
				out.writeUTF(cm.sessionKey);
				out.writeUTF(cm.content);
			} else if (packet instanceof ClientResponse) {
				out.writeUTF(((ClientResponse) packet).clientId);
				out.writeUTF(((ClientResponse) packet).messageId);
			}
			out.flush();
			// The encoded bytes are also kept on the packet, so the caller can see what was sent.
			packet.setData(bytes.toByteArray());
			msg.setContent(packet.getData());
		} catch (IOException e) {
		}
		return msg;
	}

	@Override
	public Object decode(Request request, Connection connection, Object obj) {
		Message2 msg = (Message2) obj;
		// Null content is read as empty. Any field read then hits end of stream and decode returns
		// null.
		byte[] content = msg.content == null ? new byte[0] : msg.content;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(content));
		Packet packet = null;
		try {
			// The cases must match the type each packet constructor passes. For example, type 5
			// with content 00 03 'a' 'b' 'c' followed by 8 bytes gives registerId "abc" and a
			// sessionId read from those 8 bytes. Type 0, the heartbeat, falls to default and
			// returns null.
			switch (msg.type) {
			case 4:
				RegisterNotification rn = new RegisterNotification();
				rn.registerId = in.readUTF();
				packet = rn;
				break;
			case 5:
				RegisterResponse rr = new RegisterResponse();
				rr.registerId = in.readUTF();
				rr.sessionId = in.readLong();
				packet = rr;
				break;
			case 6:
				SessionMessage sm = new SessionMessage();
				sm.sessionId = in.readLong();
				packet = sm;
				break;
			case 7:
				SessionResponse sr = new SessionResponse();
				sr.sessionId = in.readLong();
				packet = sr;
				break;
			case 8:
				SessionAck sa = new SessionAck();
				sa.sessionId = in.readLong();
				packet = sa;
				break;
			case 9:
				SessionResult sres = new SessionResult();
				sres.sessionId = in.readLong();
				packet = sres;
				break;
			case 36:
				ClientMessage cm = new ClientMessage();
				cm.sessionId = in.readUTF();
				// The wire carries one id field, so clientId mirrors sessionId.
				cm.clientId = cm.sessionId;
				cm.sessionKey = in.readUTF();
				cm.content = in.readUTF();
				packet = cm;
				break;
			case 37:
				ClientResponse cr = new ClientResponse();
				cr.clientId = in.readUTF();
				cr.messageId = in.readUTF();
				packet = cr;
				break;
			default:
				return null;
			}
		} catch (IOException e) {
			// Content too short for the fields of its type ends here with null rather than a
			// partial packet.
			return null;
		}
		// Keeps the whole raw content on the packet, including any bytes after the fields it read.
		packet.setData(content);
		return packet;
	}
}
