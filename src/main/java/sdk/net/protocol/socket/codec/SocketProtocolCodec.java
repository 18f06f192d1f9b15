/*
 * Frames messages for a socket connection and parses incoming frames back into messages. encode
 * turns one Message2 into a frame with optional compression, encryption and key, or turns an array
 * of Message2 into a plain frame. newCodec links a CommandCodec after this codec. decodeBuffer
 * reads bytes incrementally across calls and keeps its progress in a ConnectionState attached to
 * the connection: state 0 reads the 8-byte header and optional key, and state 1 reads
 * length-prefixed messages and passes each to the next chain element, storing the result in
 * CallCache. The encrypted, compressed and encryptionKey fields carry header settings from state 0
 * into state 1.
 */
package sdk.net.protocol.socket.codec;

import java.nio.ByteBuffer;
import java.util.Arrays;

import sdk.push.message.CryptoUtil;
import sdk.base.lib.crypto.CipherUtil;
import sdk.net.core.model.base.MessageBase;
import sdk.pipeline.Base64Util;
import sdk.pipeline.CallCache;
import sdk.pipeline.Connection;
import sdk.pipeline.EncodeChain;
import sdk.pipeline.Request;
import sdk.net.protocol.socket.message.Message2;
import sdk.net.protocol.socket.message.MessageHeader;
import sdk.protocol.core.io.packet.message.AuthRequest;

/**
 * 消息编解码，消息格式：
 * 
 * <pre>
 * |__MESSAGE ID__|__HEAD LENGTH__|__VERSION NO__|__FLAGS__|__MESSAGE NO__|__KEY LENGTH__|__KEY__|
 * 4Byte
 * 1Byte
 * 1Byte
 * 1Byte
 * 1Byte
 * 1Byte
 * x Byte
 * </pre>
 * 
 * <pre>
 * |__CONTENT LENGTH__|__TYPE__|__CONTENT__|
 * 2Byte
 * 1Byte
 * x Byte
 * </pre>
 * 
 * KEY LENGTH and KEY are only present when the encrypt flag (0x30) is set;
 * the compress flag (0x80) marks compressed content.
 */
public class SocketProtocolCodec extends EncodeChain
{
	/**
	 * Key sent in the last encrypted header; when it is null, decryption falls back to the
	 * CallCache digest.
	 */
	private byte[] encryptionKey = null;
	private boolean compressed = false;
	private boolean encrypted = false;
	
	SocketProtocolCodec(String name)
	{
		super(name, true);
	}

	public static EncodeChain newCodec()
	{
		SocketProtocolCodec codec = new SocketProtocolCodec("socketProtocol");
		new CommandCodec("command", codec);
		return codec;
	}

	static MessageHeader createHeaderWithFlags(int messageNumber, byte cmd)
	{
		MessageHeader headst = new MessageHeader();
		// magic number
		headst.magic = 1944742139;
		headst.setFlags(cmd);
		
		// Counts the version, flags and count bytes that follow the length byte. An encrypted
		// frame adds the key-length byte and the key, so a 16-byte key gives 20.
		headst.headerLength = 3;
		if ((headst.encryptFlag == 48)&&(CallCache.getInstance().getRaw() != null))
		{
			headst.headerLength += (1+CallCache.getInstance().getRaw().length);
		}
		else
		{
			// Encryption is dropped when no raw key is cached, so encode never writes a null key.
			headst.encryptFlag = 0;
		}

		headst.version = MessageHeader.VERSION_NO;

		headst.messageCount = messageNumber;

		CallCache.markFrameSent();

		return headst;
	}

	/**
	 * 生成协议头
	 */
	static MessageHeader createHeader(int messageNumber)
	{
		MessageHeader headst = new MessageHeader();
		// magic number
		headst.magic = 1944742139;
		headst.headerLength = 3;
		headst.version = MessageHeader.VERSION_NO;
		headst.reserved = 0;
		headst.encryptFlag = 0;

		headst.messageCount = messageNumber;

		CallCache.markFrameSent();
		return headst;
	}

	
	/**
	 * 编码
	 */
	@Override
	public Object encode(Request request, Connection connt, Object obj)
	{
		if (obj instanceof Message2)
		{
			Message2 message = (Message2)obj;

			// The count is 1 for a typed message and 0 for a header-only frame with no message
			// section.
			MessageHeader headst = createHeaderWithFlags(message.type>0 ? 1:0, message.flags);
			
			if ( ( message.type>0)&&(message.length > 0) )
			{
				// Content is compressed before it is encrypted; decodeBuffer undoes these steps in
				// reverse order.
				if ((headst.compressFlag & 0xc0) == 128)
				{
					//内容压缩
					message.setContent(Base64Util.compress(message.content));
				}	

				if ( (headst.encryptFlag & 0x30) == 48)
				{
					//内容加密
					message.setContent(CipherUtil.crypt(message.content, CallCache.getInstance().getDigest()));
				}
			}

			// The header takes headerLength + 5 bytes (8 without a key), and a typed message adds
			// 3 bytes of length and type plus its content. With a 16-byte key and 10 bytes of
			// content, this is 20 + 5 + 13 = 38.
			byte data[] = new byte[headst.headerLength + 5 + ((message.type>0)?(3+message.length):0)];
			int j = 0;
			// magic number
			j += Base64Util.writeInt(1944742139, data,
					j);
			j += Base64Util.writeByte(headst.headerLength, data, j);
			j += Base64Util.writeByte(headst.version, data, j);
			j += Base64Util.writeByte(headst.getFlags(), data, j);
			j += Base64Util.writeByte(headst.messageCount, data, j);
			
			// Writes the key-length byte and then the key, matching what decodeBuffer reads after
			// the fixed header.
			if ( (headst.encryptFlag & 0x30) == 48){
				byte[] bsdigest = CallCache.getInstance().getRaw();
				j += Base64Util.writeByte(bsdigest.length, data, j);
				j += Base64Util.copy(bsdigest,0, data, j,bsdigest.length);
			}
			
			if(message.type>0){
				j += Base64Util.writeShort(message.length, data, j);
				j += Base64Util.writeByte(message.type, data, j);
				if (message.length > 0)
					j += Base64Util.copy(message.content, 0, data, j, message.length);				
			}
		
			return data;
		}
		else
		{
			Message2[] messagearr = (Message2[])obj;
			// The array form never encrypts or compresses, because createHeader clears the encrypt
			// flag.
			MessageHeader headst = createHeader(messagearr.length);
			int size = 0;
			for (int i = 0; i < messagearr.length; i++)
			{
				// Each message adds a 2-byte length and a 1-byte type; messages of 10 and 4 bytes
				// give a size of 20 and a frame of 28 bytes.
				size += messagearr[i].length + (2 + 1);
			}
			byte data[] = new byte[size + headst.headerLength
					+ 5];
			int j = 0;
			// magic number
			j += Base64Util.writeInt(1944742139, data,
					j);
			j += Base64Util.writeByte(headst.headerLength, data, j);
			j += Base64Util.writeByte(headst.version, data, j);
			j += Base64Util.writeByte(headst.getFlags(), data, j);
			j += Base64Util.writeByte(headst.messageCount, data, j);
			for (int i = 0; i < messagearr.length; i++)
			{
				j += Base64Util.writeShort(messagearr[i].length, data, j);
				j += Base64Util.writeByte(messagearr[i].type, data, j);
				j += Base64Util.copy(messagearr[i].content, 0, data, j,
						messagearr[i].length);
			}
			return data;
		}
	}

	/**
	 * 解码
	 */
	public MessageBase decodeBuffer(Request request, Connection connt,
			Object obj)
	{
		// State lives on the connection, so a frame split across reads resumes where the previous
		// call stopped.
		if (connt.getAttachment() == null)
		{
			connt.setAttachment(new ConnectionState());
		}
		ConnectionState cs = (ConnectionState) connt.getAttachment();

		ByteBuffer buffer = null;
		if (obj instanceof byte[])
			buffer = ByteBuffer.wrap((byte[])obj);
		else 
			buffer = (ByteBuffer)obj;
			
		
		// state 0: reading the header, state 1: reading messages
		if (cs.state == 0)
		{
			// An offset of 8 or more only arises from the partial-key return below. Those kept
			// bytes are put in front of the new input, and the header is parsed again from the
			// start.
			if (cs.offset >= 8)
			{
				// a header kept for its key: read it again with the bytes that came since
				ByteBuffer kept = ByteBuffer.allocate(cs.offset + buffer.remaining());
				kept.put(cs.data, 0, cs.offset).put(buffer).flip();
				buffer = kept;
				cs.offset = 0;
			}
			if (cs.offset == 0)
			{
				cs.data = new byte[8];
			}
			while (true)
			{
				if (buffer.remaining() <= 0)
					return null;
				cs.data[cs.offset++] = buffer.get();
				// check message id；
				if (cs.offset == 4)
					if(Base64Util.readInt(cs.data, 0) != 1944742139)
						cs.offset = 0;

				if (cs.offset >= 8)
					break;
			}

			// begin parse header message.
			MessageHeader headst = new MessageHeader();
			headst.headerLength = (cs.data[4] & 0xFF);
			headst.version = (cs.data[5] & 0xFF);
			headst.setFlags(cs.data[6]);
			
			if (headst.encryptFlag == 48)
			{
				encrypted =true;
				// Until the whole key has come, the header and what came of the key are kept
				if (buffer.remaining() <= 0)
				{
					return null;
				}
				int encfactBytes = buffer.get() & 0xFF;
				if (encfactBytes > buffer.remaining())
				{
					// Steps back over the key-length byte so it is kept together with the header
					// and whatever key bytes did arrive.
					buffer.position(buffer.position() - 1);
					cs.data = Arrays.copyOf(cs.data, 8 + buffer.remaining());
					buffer.get(cs.data, 8, cs.data.length - 8);
					cs.offset = cs.data.length;
					return null;
				}
				encryptionKey= new byte[encfactBytes];
				for (int i=0; i<encfactBytes; i++)
				{
					encryptionKey[i] = buffer.get();
				}
			}
			else
			{
				encrypted =false;
			}
			

			// The flag byte is signed, so the compress bit 0x80 reads as -128.
			if (headst.compressFlag == -128)
				compressed =true;
			else
				compressed =false;

			
			headst.messageCount = (cs.data[7] & 0xFF);
			cs.setMessageCount(headst.messageCount);

			cs.offset = 0;
			cs.data = null;

			if (headst.messageCount > 0)
			{
				cs.state = 1;
				return decodeBuffer(request, connt, buffer);
			}
			else
			{
				// A frame with no messages stores a fresh AuthRequest in CallCache and refreshes
				// it.
				CallCache.getInstance().setStore(new AuthRequest());
				CallCache.getInstance().refresh();

				if (buffer.remaining() > 0)
					return decodeBuffer(request, connt, buffer);
			}
		}
		else
		{
			// begin read message content.
			while (cs.state == 1)
			{
				if (buffer.remaining() <= 0)
				{
					break;
				}

				byte b = buffer.get();

				if (cs.offset == 0)
				{
					cs.data = new byte[2];
				}
				cs.data[cs.offset++] = b;
				// the first 2 bytes hold the content length
				if (cs.offset < 2)
				{
					continue;
				}
				else if (cs.offset == 2)
				{
					// Example: a length of 5 makes an 8-byte buffer. The length is written back at
					// index 0, so the type sits at index 2 and the content starts at 3, and the
					// message is complete when offset reaches 8.
					cs.messageLength = Base64Util.readShort(cs.data, 0);
					cs.data = new byte[cs.messageLength + 3];
					Base64Util.writeShort(cs.messageLength, cs.data, 0);
					continue;
				}
				else if (cs.offset < cs.messageLength + 3)
				{
					continue;
				}

				// content message header
				Message2 mssg = new Message2();
				mssg.length = cs.messageLength;
				mssg.type = cs.data[2];

				if (mssg.length > 0)
				{
					byte[] tmparr = new byte[mssg.length];
					Base64Util
							.copy(cs.data, 3, tmparr, 0,
									mssg.length);
					//如果内容加密，就需要对内容进行解密操作；
					if (this.encrypted)
					{
						// Content is decrypted before it is decompressed, the reverse of the order
						// in encode.
						tmparr = CipherUtil.crypt(tmparr, encryptionKey == null ? CallCache.getInstance().getDigest() : CryptoUtil.toKey(encryptionKey));
					}
					//如果有内容使用压缩，就需要对内容进行解压操作；
					if (compressed){
						tmparr= Base64Util.decompress(tmparr);
					}
									
					mssg.setContent(tmparr);
				}

				// Reset so the next byte starts a new length field.
				cs.messageLength = 0;
				cs.offset = 0;
				cs.data = null;

				if (null != this.next)
				{
					CallCache.getInstance().setStore(next.decode(request, connt, mssg));
				}

				// check if read completed with valid message number.
				cs.readCount++;
				// Once the header's message count has been read, the decoder returns to state 0 to
				// expect a new header.
				if (cs.readCount == cs.messageCount)
				{
					cs.state = 0;
				}
			}

			if (cs.readCount > 0)
			{
				CallCache.getInstance().refresh();
			}

			// decode remaining bytes
			if (buffer.remaining() > 0)
			{
				return decodeBuffer(request, connt, buffer);
			}
		}

		// Every path returns null; decoded results reach callers through CallCache instead.
		return null;
	}
	
	
	/**
	 * 解码
	 */
	@Override
	public Object decode(Request request, Connection connt, Object obj)
	{
		return decodeBuffer(request, connt, obj);
	}
}
