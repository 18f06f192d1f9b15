package com.igexin.sdk.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface ICACallback extends IInterface {
	boolean onAction(String action, String data, String extra, long time) throws RemoteException;

	boolean onState(int state) throws RemoteException;
}
