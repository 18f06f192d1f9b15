package sdk.core.task;

public class TaskClock {
	/** When the heartbeat task last ran while connected. */
	public static long lastHeartbeatTime = 0;
}
