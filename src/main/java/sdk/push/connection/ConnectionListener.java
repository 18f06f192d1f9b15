/*
 * Push-connection events. Dispatcher reports a lost connection as onDisconnected(false).
 */
package sdk.push.connection;

import sdk.base.net.protocol.packet.Packet;

public interface ConnectionListener {
	void onRetryReset();

	void onDisconnected(boolean byUser);

	void onReceive(Packet packet);
}
