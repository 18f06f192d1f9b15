/*
 * Declares the twelve remote operations of the main push service that proxy and stub both
 * implement. Any of them can throw RemoteException when the binder call fails.
 */
package com.igexin.sdk.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IGexinMainService extends IInterface {
	String getVersion() throws RemoteException;

	void initialize(String cid, String alias, String appId) throws RemoteException;

	/**
	 * Fills the caller's object rather than returning a new one.
	 */
	void getNetstat(GexinSdkNetstat stat) throws RemoteException;

	int setTag(Tag[] tags) throws RemoteException;

	void setLogEnable(boolean enable) throws RemoteException;

	String getPhoneAddress() throws RemoteException;

	boolean bindPhoneAddress() throws RemoteException;

	boolean setSilentTime(int beginHour, int duration) throws RemoteException;

	boolean sendMessage(String taskId, byte[] data) throws RemoteException;

	boolean setHeartbeatInterval(int interval) throws RemoteException;

	boolean setSocketTimeout(int socketTimeout) throws RemoteException;

	void stopService() throws RemoteException;
}
