/*
 * Base for timer tasks that schedule themselves on construction and run onTick on each execution.
 */
package sdk.net.heartbeat;

import java.util.concurrent.TimeUnit;

import sdk.base.core.task.MessageListener;

public abstract class ScheduledTask extends MessageListener {
	long deadline;
	
	public ScheduledTask(long time, long delay) {
        super(5);
        // With a positive start time the delay counts from that time: time = now - 1000 and delay
        // 5000 give 4000 ms.
        this.deadline = time > 0 ? delay + time - System.currentTimeMillis() : delay;
        schedule(deadline, TimeUnit.MILLISECONDS);
    }

    public ScheduledTask(long delay) {
        this(0, delay);
    }
    
    protected abstract void onTick();
    
    @Override
	public final void execute() {
    	super.execute();
		onTick();
	}
    
    @Override
	public final void onCancel() {
	}
    
    @Override
	protected void dispose() {
	}
}
