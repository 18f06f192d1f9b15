/*
 * Wraps one open push socket with its two streams. Writes are serialized and counted in
 * TrafficStats. close records whether the user asked for the close, so the reading thread can
 * report the cause.
 */
package sdk.pipeline;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import com.igexin.traffic.TrafficStats;

/**
 * The open push socket, with the decoder's state as its attachment.
 */
public class Connection {
	final Socket socket;
	final InputStream in;
	final OutputStream out;
	/**
	 * Volatile because close sets it on one thread and the reading thread reads it after its
	 * blocked read fails.
	 */
	volatile boolean closedByUser = false;
	private Object attachment;

	Connection(Socket socket) throws IOException {
		this.socket = socket;
		this.in = socket.getInputStream();
		this.out = socket.getOutputStream();
	}

	public Object getAttachment() {
		return attachment;
	}

	public void setAttachment(Object attachment) {
		this.attachment = attachment;
	}

	/**
	 * Synchronized so that frames written from different threads never interleave on the stream.
	 */
	synchronized void write(byte[] data) throws IOException {
		out.write(data);
		out.flush();
		TrafficStats.addOutbound(data.length);
	}

	void close(boolean byUser) {
		// Set before the socket closes, so the reader sees the cause once its read fails.
		closedByUser = byUser;
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
