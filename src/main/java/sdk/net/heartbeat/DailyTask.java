/*
 * Drives a daily start/stop cycle around a configured silent window. Each time the task completes,
 * onDone calls scheduleDaily, which posts a stop or start event to the service dispatcher on
 * entering or leaving the window. It then schedules the next run at the next window boundary. The
 * inQuietHours flag records which side of the window the last run saw, so each event is posted
 * once per transition.
 */
package sdk.net.heartbeat;

import com.igexin.sdk.SdkMainService;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import sdk.config.store.SdkSettings;
import sdk.push.connection.CommandType;
import sdk.push.connection.SdkEvent;

public class DailyTask extends ScheduledTask {
	SdkMainService service;
	private boolean inQuietHours = false;

	public DailyTask(SdkMainService service) {
		// The first run fires after a full day; later runs use the delays computed in
		// scheduleDaily.
		super(86400 * 1000);
		this.service = service;
		this.repeating = true;
	}

	/**
	 * 按静默时段调度下一次启动或停止
	 */
	public void scheduleDaily() {
		long currentTime = System.currentTimeMillis();
		long delay = 0;
		// A zero silentEnd turns the window off: start is posted on every run and the next check
		// is a day away.
		if (SdkSettings.silentEnd == 0) {
			delay = 24 * 60 * 60 * 1000;
			this.inQuietHours = false;
			SdkEvent event = new SdkEvent();
			event.setType(CommandType.start);
			SdkMainService.getInstance().getDispatcher().post(event);
		} else {
			Calendar c = Calendar.getInstance();
			if (SdkSettings.isInSilentTime(currentTime)) {
				if (!this.inQuietHours) {
					this.inQuietHours = true;
					SdkEvent event = new SdkEvent();
					event.setType(CommandType.stop);
					service.getDispatcher().post(event);
				}
				// 停止时间
				if ((SdkSettings.silentBegin+SdkSettings.silentEnd) > 24) {
					c.set(Calendar.HOUR_OF_DAY, SdkSettings.silentBegin + SdkSettings.silentEnd - 24);
				} else {
					c.set(Calendar.HOUR_OF_DAY, SdkSettings.silentBegin + SdkSettings.silentEnd);
				}
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				if (c.getTimeInMillis() < currentTime) { // 已过一天
					c.add(Calendar.DAY_OF_MONTH, 1);
				}
			} else {
				if (this.inQuietHours) {
					this.inQuietHours = false;
					SdkEvent event = new SdkEvent();
					event.setType(CommandType.start);
					service.getDispatcher().post(event);
				}
				c.set(Calendar.HOUR_OF_DAY, SdkSettings.silentBegin);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				if (c.getTimeInMillis() < currentTime) { // 已过一天
					c.add(Calendar.DAY_OF_MONTH, 1);
				}
			}
			delay = c.getTimeInMillis() - currentTime;
		}
		schedule(delay, TimeUnit.MILLISECONDS);
	}

	@Override
	protected void onTick() {
		
	}

	@Override
	public void onDone() {
		super.onDone();
		if (!this.cancelled){
			scheduleDaily();
		}
	}
	
	@Override
	public int getPriority() {
		return 40811;
	}
}
