/*
 * Stand-in push server for trying and testing the SDK on this machine; it is not the real server.
 * Written from the client's socket codec (SocketProtocolCodec, CommandCodec). It listens on
 * 127.0.0.1 only, answers register, login and heartbeats, answers each upstream ClientMessage with
 * a ClientResponse, and pushes each line read on standard input to the logged-in clients as a
 * ClientMessage. It prints one line for each packet it gets or sends.
 * Given an HTTP port and a folder, it also serves that folder's files over HTTP on 127.0.0.1
 * (images for popups, an .apk for downloads) as /files/<name>, and answers the SDK's api.php:
 * action=sdkconfig with the config JSON file given (or {}), and upload_BI, upload_log and
 * reportapplist by undoing the Base64, the RC4 with the Key sent and the zlib compression, printing
 * what it got, and answering with "ok" at bytes 5 and 6.
 *
 *   java stubs/PushServer.java <port> [<http port> <folder> [<sdkconfig.json>]]
 */
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.Inflater;

public class PushServer {
	static final int MAGIC = 1944742139;
	static final AtomicLong nextSession = new AtomicLong(System.currentTimeMillis());
	static final List<Client> clients = new CopyOnWriteArrayList<>();

	static class Client {
		final DataOutputStream out;
		long sessionId = 0;

		Client(Socket s) throws IOException {
			out = new DataOutputStream(s.getOutputStream());
		}

		synchronized void send(int type, byte[] content) throws IOException {
			out.writeInt(MAGIC);
			out.writeByte(3);
			out.writeByte(1);
			out.writeByte(0);
			if (content == null) {
				out.writeByte(0);
			} else {
				out.writeByte(1);
				out.writeShort(content.length);
				out.writeByte(type);
				out.write(content);
			}
			out.flush();
		}
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		log("listening on 127.0.0.1:" + port);
		if (args.length >= 3) {
			serveHttp(Integer.parseInt(args[1]), new File(args[2]), args.length > 3 ? new File(args[3]) : null);
		}
		Thread stdin = new Thread(PushServer::readStdin);
		stdin.setDaemon(true);
		stdin.start();
		while (true) {
			Socket s = server.accept();
			new Thread(() -> serve(s)).start();
		}
	}

	static void serveHttp(int port, File folder, File config) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		http.createContext("/files/", exchange -> {
			File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
			log("http GET " + exchange.getRequestURI() + " " + body.length + " bytes");
		});
		http.createContext("/api.php", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String action = query.replaceAll(".*action=([^&]*).*", "$1");
			byte[] body = exchange.getRequestBody().readAllBytes();
			byte[] answer = "[0, \"ok\"]".getBytes("UTF-8");
			try {
				if (action.equals("sdkconfig")) {
					log("http sdkconfig " + new String(body, "UTF-8"));
					answer = config == null || !config.isFile() ? "{}".getBytes("UTF-8") : Files.readAllBytes(config.toPath());
				} else {
					String json = new String(body, "UTF-8");
					String key = field(json, "Key");
					String data = field(json, action.equals("upload_BI") ? "BIData"
							: action.equals("upload_log") ? "logData" : "appList");
					byte[] bytes = Base64.getDecoder().decode(data);
					if (!json.contains("\"isEncrypted\":false")) {
						bytes = rc4(bytes, hex(Base64.getDecoder().decode(key)));
					}
					if (!json.contains("\"isCompressed\":false")) {
						bytes = inflate(bytes);
					}
					log("http " + action + " " + new String(bytes, "UTF-8"));
				}
			} catch (Exception e) {
				log("http " + action + " failed: " + e);
			}
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		http.start();
		log("http on 127.0.0.1:" + port + " serving " + folder);
	}

	static synchronized void log(String line) {
		System.out.println(line);
		System.out.flush();
	}

	static void readStdin() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				for (Client c : clients) {
					if (c.sessionId != 0) {
						String id = md5(String.valueOf(c.sessionId));
						c.send(36, strings(id, id, line));
						log("send ClientMessage " + c.sessionId + " " + line);
					}
				}
			}
		} catch (IOException e) {
		}
	}

	static void serve(Socket s) {
		Client c = null;
		try {
			c = new Client(s);
			clients.add(c);
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				if (in.readInt() != MAGIC) {
					throw new IOException("bad magic");
				}
				in.readUnsignedByte();
				in.readUnsignedByte();
				int flags = in.readUnsignedByte();
				int count = in.readUnsignedByte();
				if ((flags & 0x30) == 0x30) {
					in.skipBytes(in.readUnsignedByte());
				}
				if (count == 0) {
					log("get heartbeat");
					c.send(0, null);
					log("send heartbeat");
				}
				for (int i = 0; i < count; i++) {
					byte[] content = new byte[in.readUnsignedShort()];
					int type = in.readUnsignedByte();
					in.readFully(content);
					handle(c, type, new DataInputStream(new java.io.ByteArrayInputStream(content)));
				}
			}
		} catch (IOException e) {
			log("closed" + (c != null && c.sessionId != 0 ? " " + c.sessionId : ""));
		} finally {
			clients.remove(c);
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	static void handle(Client c, int type, DataInputStream in) throws IOException {
		switch (type) {
		case 4: {
			String registerId = in.readUTF();
			long sid = nextSession.incrementAndGet();
			log("get register " + registerId);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(b);
			out.writeUTF(registerId);
			out.writeLong(sid);
			c.send(5, b.toByteArray());
			log("send RegisterResponse " + sid);
			break;
		}
		case 6: {
			c.sessionId = in.readLong();
			log("get login " + c.sessionId);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			new DataOutputStream(b).writeLong(c.sessionId);
			c.send(7, b.toByteArray());
			log("send SessionResponse " + c.sessionId);
			break;
		}
		case 36: {
			String clientId = in.readUTF();
			in.readUTF();
			String content = in.readUTF();
			log("get ClientMessage " + c.sessionId + " " + content);
			String id = content.replaceAll("(?s).*\"id\"\\s*:\\s*\"?([^\",}]*)\"?.*", "$1");
			c.send(37, strings(clientId, id));
			log("send ClientResponse " + id);
			break;
		}
		case 37: {
			in.readUTF();
			log("get ClientResponse " + in.readUTF());
			break;
		}
		default:
			log("get unknown type " + type);
		}
	}

	static String field(String json, String name) {
		return json.replaceAll("(?s).*\"" + name + "\":\"([^\"]*)\".*", "$1").replace("\\/", "/").replace("\\n", "");
	}

	static String hex(byte[] raw) {
		StringBuilder sb = new StringBuilder();
		for (byte b : raw) {
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	/** RC4 with the key text's bytes, as the client's CipherUtil does. */
	static byte[] rc4(byte[] data, String key) {
		byte[] k = key.getBytes();
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (k[i % k.length] & 0xFF)) & 0xFF;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		byte[] out = new byte[data.length];
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xFF;
			j = (j + s[i]) & 0xFF;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xFF]);
		}
		return out;
	}

	static byte[] inflate(byte[] data) throws Exception {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (!inflater.finished()) {
			int n = inflater.inflate(buf);
			if (n == 0 && inflater.needsInput()) {
				break;
			}
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static byte[] strings(String... values) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		for (String v : values) {
			out.writeUTF(v);
		}
		return b.toByteArray();
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", x & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
