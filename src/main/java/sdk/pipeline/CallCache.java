package sdk.pipeline;

import com.igexin.sdk.SdkMainService;
import com.igexin.traffic.TrafficStats;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import sdk.base.core.task.MessageListener;
import sdk.base.core.task.TaskCallback;
import sdk.base.net.protocol.packet.Packet;
import sdk.push.message.CryptoUtil;

/**
 * The SDK's engine: runs tasks on its own thread, hands queued events to the service there, and
 * holds the one push socket with its session key.
 */
public class CallCache {
	private static CallCache instance = null;
	private static volatile long lastFrameTime = 0;

	private final SdkMainService service;
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private final Queue<Object> store = new ConcurrentLinkedQueue<Object>();
	private final byte[] raw = new byte[8];
	private final String digest;
	private volatile Connection connection = null;
	// 0: no socket, 1: opening, 2: open
	private volatile int state = 0;
	private volatile long lastReceiveTime = 0;

	public CallCache(SdkMainService service) {
		this.service = service;
		new SecureRandom().nextBytes(raw);
		digest = CryptoUtil.toKey(raw);
		instance = this;
	}

	public static CallCache getInstance() {
		return instance;
	}

	/**
	 * Marks the time a frame header was built for sending.
	 */
	public static void markFrameSent() {
		lastFrameTime = System.currentTimeMillis();
	}

	public byte[] getRaw() {
		return raw;
	}

	public String getDigest() {
		return digest;
	}

	public int getState() {
		return state;
	}

	public void setStore(Object event) {
		if (event != null) {
			store.add(event);
		}
	}

	/**
	 * Hands the queued events to the service on the engine's thread.
	 */
	public void refresh() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Object event;
				while ((event = store.poll()) != null) {
					try {
						service.onEvent(event);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	public void execute(MessageListener task, boolean urgent, boolean persistent) {
		task.engine = this;
		queue(task);
	}

	public synchronized void queue(final MessageListener task) {
		if (task.pending != null) {
			task.pending.cancel(false);
		}
		task.pending = executor.schedule(new Runnable() {
			@Override
			public void run() {
				task.run();
			}
		}, task.delay, TimeUnit.MILLISECONDS);
	}

	/**
	 * "socket://host:port" opens the push socket; "disConnect://..." closes it as the user's choice.
	 */
	public synchronized Connection connect(String url, int retries, Object attachment) {
		if (url.startsWith("disConnect")) {
			Connection c = connection;
			if (c != null) {
				c.close(true);
			}
			connection = null;
			state = 0;
			return null;
		}
		if (state != 0) {
			return null;
		}
		state = 1;
		String address = url.substring(url.indexOf("//") + 2);
		final String host = address.substring(0, address.lastIndexOf(':'));
		final int port = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
		new Thread("push-socket") {
			@Override
			public void run() {
				read(host, port);
			}
		}.start();
		return null;
	}

	private void read(String host, int port) {
		Connection c = null;
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), 10000);
			c = new Connection(socket);
			connection = c;
			state = 2;
			lastReceiveTime = System.currentTimeMillis();
			setStore(c);
			refresh();
			byte[] buf = new byte[4096];
			int n;
			while ((n = c.in.read(buf)) > 0) {
				TrafficStats.addInbound(n);
				lastReceiveTime = System.currentTimeMillis();
				SdkMainService.getCodec().decode(null, c, Arrays.copyOf(buf, n));
			}
		} catch (Exception e) {
		}
		final boolean byUser = c != null && c.closedByUser;
		if (c != null) {
			c.close(byUser);
		}
		synchronized (this) {
			// A socket closed by the user is already replaced
			if (connection == c) {
				connection = null;
				state = 0;
			}
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				service.onSocketClosed(byUser);
			}
		});
	}

	/**
	 * Drops the push socket as lost, so that the disconnect handling and the reconnect follow.
	 */
	public void restart() {
		Connection c = connection;
		if (c != null) {
			c.close(false);
		}
	}

	/**
	 * Encodes the packet through the codec chain and writes it; null when no socket is open.
	 */
	public Connection submit(String host, int retries, EncodeChain codec, Packet packet, boolean flush) {
		Connection c = connection;
		if (c == null || state != 2) {
			return null;
		}
		try {
			c.write((byte[]) codec.encode(null, c, codec.next.encode(null, c, packet)));
			return c;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * As submit; the callback's onFailed runs when nothing is read within the timeout in seconds.
	 */
	public Connection submitWithCallback(String host, int retries, EncodeChain codec, Packet packet, boolean flush,
			int timeout, final TaskCallback callback) {
		Connection c = submit(host, retries, codec, packet, flush);
		if (c == null) {
			return null;
		}
		final long sentAt = lastFrameTime;
		executor.schedule(new Runnable() {
			@Override
			public void run() {
				if (!callback.enabled) {
					return;
				}
				if (lastReceiveTime < sentAt) {
					callback.onFailed(null);
				} else {
					callback.onFinished(null);
				}
			}
		}, timeout, TimeUnit.SECONDS);
		return c;
	}
}
