/*
 * Client-side binder proxy for ICACallback. Each call writes the interface token and its arguments
 * into a Parcel, makes a blocking transaction on the remote binder, and reads the boolean answer
 * from the reply.
 */
package com.igexin.sdk.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class ICACallbackProxy implements ICACallback {

	private IBinder remote;

	ICACallbackProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public boolean onAction(String action, String data, String extra, long time) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			// The receiving side reads this token first, then the fields in this exact order, so
			// both must match its reads.
			_data.writeInterfaceToken("com.igexin.sdk.aidl.ICACallback");
			_data.writeString(action);
			_data.writeString(data);
			_data.writeString(extra);
			_data.writeLong(time);
			// Code 1 selects onAction and code 2 selects onState. Flag 0 makes the call
			// synchronous, so it waits until the reply is filled.
			remote.transact(1, _data, _reply, 0);
			// Rethrows here any exception that the remote side wrote into the reply.
			_reply.readException();
			// The boolean comes back as an int, and any nonzero value means true.
			return 0 != _reply.readInt();
		} finally {
			// Runs in finally, so both parcels go back to the pool even when transact throws.
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public boolean onState(int state) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.igexin.sdk.aidl.ICACallback");
			_data.writeInt(state);
			remote.transact(2, _data, _reply, 0);
			_reply.readException();
			return 0 != _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}
}
