/*
 * Sends one heartbeat per tick while the dispatcher is connected. After each run it reschedules
 * itself from HeartbeatManager's current interval, so interval changes take effect on the
 * following tick.
 */
package sdk.net.heartbeat;

import com.igexin.sdk.SdkMainService;

import java.util.concurrent.TimeUnit;

import sdk.net.core.log.CrashLogger;
import sdk.config.store.SdkSettings;
import sdk.core.task.TaskClock;
import sdk.push.message.ConfigRequest;
import sdk.protocol.core.io.packet.message.AuthRequest;

public class HeartbeatTask extends ScheduledTask{
	SdkMainService service;
	public HeartbeatTask(SdkMainService service) {
		super(HeartbeatManager.getInstance().getHeartbeatInterval());
		this.service = service;
		this.repeating = true;
	}
	
	public void scheduleNext(){
    	this.schedule(HeartbeatManager.getInstance().getHeartbeatInterval(), TimeUnit.MILLISECONDS);
    }

	@Override
	protected void onTick() {
		if (!SdkMainService.getInstance().getDispatcher().isConnected())
            return;
		
        TaskClock.lastHeartbeatTime = System.currentTimeMillis();
        // Before init completes no heartbeat is sent; if a manual interval is set, a config
        // request is pushed and refreshed instead.
        if (!SdkSettings.initDone) {
            scheduleNext();
            if (SdkSettings.heartbeatInterval > 0) {
            	service.pushManager.setStore(new ConfigRequest());
    			service.pushManager.refresh();
            }
            return;
        }
        CrashLogger.writeLog("heartbeatReq");
        // A send result of -2 reports the session offline and clears initDone, so later ticks take
        // the uninitialized branch above.
        if (SdkMainService.getInstance().getDispatcher().send("H-" + SdkSettings.encodeSessionId(), new AuthRequest()) == -2) {
            if (SdkSettings.initDone) {
            	SdkMainService.getInstance().sendOnlineState(false);
            	SdkSettings.initDone = false;
            }
        }
        // Pending messages are resent after every attempted heartbeat, whatever the send returned.
        service.resendMessages();
	}
	
	public void onIdle(){
		
	}
	
	@Override
	public void onDone() {
		super.onDone();
		if (!this.cancelled){
			scheduleNext();
		}
	}
	
	@Override
	public final int getPriority() {
        return -2147483642;
    }
}
