package sdk.base.core.task;

/**
 * Told whether a sent packet got an answer in time; released callbacks are told nothing.
 */
public abstract class TaskCallback {
	public volatile boolean enabled = false;

	public void release() {
		enabled = false;
	}

	public abstract void onFailed(MessageListener task);

	public abstract void onFinished(MessageListener task);
}
