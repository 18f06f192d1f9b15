/*
 * Client-side Binder proxy for IGexinMainService. Each method writes the interface token and its
 * arguments, calls transact with a fixed code from 1 to 12, rethrows any remote exception, then
 * reads the result. Codes and argument order must match the stub's onTransact switch exactly.
 * Booleans travel as ints, with nonzero meaning true. Both parcels are recycled in finally, so
 * each result is read into a local before returning.
 */
package com.igexin.sdk.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class GexinMainServiceProxy implements IGexinMainService {

	/**
	 * Remote binder that every call is sent through. asBinder also returns it.
	 */
	private IBinder remote;

	GexinMainServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public String getVersion() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		String _result;
		try {
			// The stub's enforceInterface checks this token first, so it must be the first thing
			// written.
			_data.writeInterfaceToken("com.igexin.sdk.aidl.IGexinMainService");
			// Flags 0 makes this a synchronous call that blocks until the stub writes its reply.
			remote.transact(1, _data, _reply, 0);
			// Rethrows an exception the stub wrote in place of writeNoException. It must come
			// before any result is read, because it consumes the reply header.
			_reply.readException();
			_result = _reply.readString();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	@Override
	public void initialize(String cid, String alias, String appId) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.igexin.sdk.aidl.IGexinMainService");
			_data.writeString(cid);
			_data.writeString(alias);
			_data.writeString(appId);
			remote.transact(2, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void getNetstat(GexinSdkNetstat stat) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.igexin.sdk.aidl.IGexinMainService");
			remote.transact(3, _data, _reply, 0);
			_reply.readException();
			// The reply starts with a presence flag. On 0 the caller's stat is left unchanged,
			// otherwise its fields are overwritten from the parcel, so stat works as an out
			// parameter.
			if (0 != _reply.readInt()) {
				stat.readFromParcel(_reply);
			}
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public int setTag(Tag[] tags) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		int _result;
		try {
			_data.writeInterfaceToken("com.igexin.sdk.aidl.IGexinMainService");
			// writeTypedArray writes the length and then each Tag. A null array is written as
			// length -1, which the stub's createTypedArray reads back as null.
			_data.writeTypedArray(tags, 0);
			remote.transact(4, _data, _reply, 0);
			_reply.readException();
			_result = _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	@Override
	public void setLogEnable(boolean enable) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.igexin.sdk.aidl.IGexinMainService");
			// Sent as 1 or 0; the stub decodes any nonzero value as true.
			_data.writeInt(enable ? 1 : 0);
			remote.transact(5, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public String getPhoneAddress() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		String _result;
		try {
			_data.writeInterfaceToken("com.igexin.sdk.aidl.IGexinMainService");
			remote.transact(6, _data, _reply, 0);
			_reply.readException();
			_result = _reply.readString();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	@Override
	public boolean bindPhoneAddress() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		boolean _result;
		try {
			_data.writeInterfaceToken("com.igexin.sdk.aidl.IGexinMainService");
			remote.transact(7, _data, _reply, 0);
			_reply.readException();
			_result = (0 != _reply.readInt());
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	@Override
	public boolean setSilentTime(int arg0, int arg1) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		boolean _result;
		try {
			_data.writeInterfaceToken("com.igexin.sdk.aidl.IGexinMainService");

			// The two ints are read back by the stub in this same order, which the interface names
			// beginHour and duration.
			_data.writeInt(arg0);
			_data.writeInt(arg1);
			remote.transact(8, _data, _reply, 0);
			_reply.readException();
			_result = (0 != _reply.readInt());
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	@Override
	public boolean sendMessage(String taskId, byte[] msg) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		boolean _result;
		try {
			_data.writeInterfaceToken("com.igexin.sdk.aidl.IGexinMainService");
			_data.writeString(taskId);
			// writeByteArray writes the length and then the bytes. A null array becomes -1, and
			// the stub's createByteArray then yields null.
			_data.writeByteArray(msg);
			remote.transact(9, _data, _reply, 0);
			_reply.readException();
			_result = (0 != _reply.readInt());
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	@Override
	public void stopService() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.igexin.sdk.aidl.IGexinMainService");
			// Carries no arguments but still waits for the reply, so remote failures surface as
			// exceptions here.
			remote.transact(10, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public boolean setSocketTimeout(int socketTimeout) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		boolean _result;
		try {
			_data.writeInterfaceToken("com.igexin.sdk.aidl.IGexinMainService");
			_data.writeInt(socketTimeout);
			remote.transact(11, _data, _reply, 0);
			_reply.readException();
			_result = (0 != _reply.readInt());
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	@Override
	public boolean setHeartbeatInterval(int interval) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		boolean _result;
		try {
			_data.writeInterfaceToken("com.igexin.sdk.aidl.IGexinMainService");
			_data.writeInt(interval);
			remote.transact(12, _data, _reply, 0);
			_reply.readException();
			_result = (0 != _reply.readInt());
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

}
