package sdk.net.heartbeat;

public enum HeartbeatEvent {
	HEARTBEAT_OK,
	HEARTBEAT_TIMEOUT,
	NETWORK_ERROR,
	NETWORK_SWITCH;
	
	/**
	 * Returns a fresh array that callers may modify.
	 */
	public static HeartbeatEvent[] copyValues() {
        return values().clone();
    }
}
