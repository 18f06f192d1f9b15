package sdk.net.heartbeat;

enum HeartbeatState {
	DETECT, STABLE, PENDING;
	
	/**
	 * Returns a fresh array that callers may modify.
	 */
	public static HeartbeatState[] copyValues(){
		return values().clone();
	}
}
