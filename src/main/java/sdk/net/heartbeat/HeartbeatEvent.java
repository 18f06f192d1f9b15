/*
 * Events fed to HeartbeatManager.onHeartbeatEvent to adjust the heartbeat interval.
 */
package sdk.net.heartbeat;

public enum HeartbeatEvent {
	HEARTBEAT_OK,
	HEARTBEAT_TIMEOUT,
	NETWORK_ERROR,
	NETWORK_SWITCH
}
