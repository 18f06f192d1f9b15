package sdk.push.connection;

import sdk.base.net.protocol.packet.Packet;
import sdk.net.core.log.CrashLogger;
import sdk.pipeline.CallCache;

/**
 * The service's front to the push connection: sends keyed packets while the connection is active
 * and posts commands to the engine.
 */
public class Dispatcher {
	private final ConnectionManager manager;
	private final ConnectionListener listener;
	/** Set to 0 when the network changes before login. */
	public long heartbeatInterval = 0L;

	public Dispatcher(ConnectionManager manager, ConnectionListener listener) {
		this.manager = manager;
		this.listener = listener;
	}

	/**
	 * Returns 0 when sent, -2 when there is no active connection to send on.
	 */
	public int send(String key, Packet packet) {
		if (!manager.isActive()) {
			return -2;
		}
		return manager.sendPacket(key, packet);
	}

	public boolean isConnected() {
		return CallCache.getInstance() != null && CallCache.getInstance().getState() == 2;
	}

	public void post(SdkEvent event) {
		CallCache.getInstance().setStore(event);
		CallCache.getInstance().refresh();
	}

	/**
	 * A packet keyed for another client of this socket; this client has none.
	 */
	public void dispatch(String key, Packet packet) {
		CrashLogger.writeLog("dropped|" + key);
	}

	public void onConnectionLost() {
		listener.onDisconnected(false);
	}
}
