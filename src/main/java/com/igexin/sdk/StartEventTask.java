/*
 * Scheduled task that posts a start-command SdkEvent to the service's dispatcher when its delay
 * elapses. It reports a fixed priority to the scheduler.
 */
package com.igexin.sdk;

import sdk.push.connection.CommandType;
import sdk.push.connection.SdkEvent;
import sdk.net.heartbeat.ScheduledTask;

class StartEventTask extends ScheduledTask {
	final SdkMainService service;

	StartEventTask(SdkMainService service, long delay) {
		super(delay);
		this.service = service;
	}

	@Override
	public int getPriority() {
		return 2013425;
	}

	@Override
	protected void onTick() {
		SdkEvent event = new SdkEvent();
		event.setType(CommandType.start);
		service.getDispatcher().post(event);
	}

}
