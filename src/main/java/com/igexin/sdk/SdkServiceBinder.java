/*
 * Binder behind the service's remote interface; most methods forward to the matching static
 * GexinSdk call, so remote callers get the same checks and result codes. initialize only copies
 * the ids into ServerConfig; unlike GexinSdk.initialize, it neither starts the service nor sets
 * GexinSdk's appId. setSilentTime supplies the service's own package name, and stopService does
 * nothing while SdkMainService.instance is null.
 */
package com.igexin.sdk;

import com.igexin.sdk.aidl.GexinSdkNetstat;
import com.igexin.sdk.aidl.GexinMainServiceStub;
import com.igexin.sdk.aidl.Tag;
import com.igexin.traffic.TrafficStats;

import sdk.config.store.ServerConfig;

class SdkServiceBinder
extends GexinMainServiceStub
{

	final SdkMainService service;

	SdkServiceBinder(SdkMainService svc) {
		service = svc;
	}

	@Override
	public String getVersion()
	{
		return GexinSdk.getVersion();
	}

	@Override
	public void initialize(String cid, String alias, String appId)
	{
		// As in GexinSdk.initialize, the app id goes into ServerConfig.clientId.
		ServerConfig.clientId = appId;
		ServerConfig.alias = alias;
		ServerConfig.cid = cid;
	}

	@Override
	public void getNetstat(GexinSdkNetstat ns)
	{
		// Reads the same TrafficStats counters as GexinSdk.getNetstat, directly rather than
		// through it.
		ns.inboundBytes = TrafficStats.getInboundBytes() ;
		ns.outboundBytes = TrafficStats.getOutboundBytes() ;
	}

	@Override
	public int setTag(Tag[] tags)
	{
		return GexinSdk.setTag(tags);
	}

	@Override
	public void setLogEnable(boolean enable)
	{
		GexinSdk.setLogEnable(enable);
	}


	@Override
	public String getPhoneAddress()
	{
		return GexinSdk.getPhoneAddress();
	}

	@Override
	public boolean bindPhoneAddress()
	{
		return GexinSdk.bindPhoneAddress();
	}

	@Override
	public boolean setSilentTime(int beginHour,int endHour)
	{
		return GexinSdk.setSilentTime(beginHour, endHour, service.getPackageName());
	}

	@Override
	public boolean sendMessage(String msgId, byte[] data)
	{
		return GexinSdk.sendMessage(msgId, data);
	}

	@Override
	public void stopService()
	{
		if (SdkMainService.instance != null) {
			GexinSdk.stopService(SdkMainService.instance.getApplicationContext(), SdkMainService.instance.getApplicationContext().getPackageName());
		}
	}

	@Override
	public boolean setSocketTimeout(int time) {
		return GexinSdk.setSocketTimeout(time);
	}

	@Override
	public boolean setHeartbeatInterval(int timeInSeconds) {
		return GexinSdk.setHeartbeatInterval(timeInSeconds);
	}
}
