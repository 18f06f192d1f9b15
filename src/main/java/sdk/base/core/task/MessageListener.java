package sdk.base.core.task;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import sdk.pipeline.CallCache;

/**
 * A task that the CallCache engine runs on its own thread after its delay. A repeating task runs
 * again after onDone; a cancelled one never runs.
 */
public abstract class MessageListener {
	public boolean repeating = false;
	public volatile boolean cancelled = false;
	public boolean done = false;
	public boolean recyclable = false;
	public long delay = 0;
	public CallCache engine;
	public Future<?> pending;

	public MessageListener(int kind) {
	}

	public void execute() {
		done = false;
	}

	public void onCancel() {
	}

	protected void dispose() {
	}

	protected void onComplete() {
	}

	public void markDone() {
		done = true;
	}

	public void abort() {
		cancelled = true;
	}

	public void onDone() {
	}

	public abstract int getPriority();

	/**
	 * Sets the delay of the next run; a task already handed to the engine is queued again with it.
	 */
	public void schedule(long time, TimeUnit unit) {
		delay = unit.toMillis(time);
		if (engine != null) {
			engine.queue(this);
		}
	}

	public void cancel() {
		cancelled = true;
		if (pending != null) {
			pending.cancel(false);
		}
		onCancel();
	}

	/**
	 * Runs the task once on the engine's thread.
	 */
	public final void run() {
		pending = null;
		if (cancelled) {
			return;
		}
		try {
			execute();
			markDone();
			onComplete();
		} catch (Throwable t) {
			abort();
		} finally {
			dispose();
		}
		onDone();
		if (repeating && !cancelled && pending == null) {
			engine.queue(this);
		}
	}
}
