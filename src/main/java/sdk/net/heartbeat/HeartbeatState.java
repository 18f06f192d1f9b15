/*
 * HeartbeatManager states: probing longer intervals, holding one, or waiting at the minimum.
 */
package sdk.net.heartbeat;

enum HeartbeatState {
	DETECT, STABLE, PENDING
}
