/*
 * Service-side Binder base for IGexinMainService. asInterface gives callers either the local
 * implementation or a GexinMainServiceProxy. onTransact checks the token for each code, reads the
 * arguments in the order the proxy wrote them, calls the abstract method, writes writeNoException
 * and then the result. Subclasses supply the twelve operations.
 */
package com.igexin.sdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class GexinMainServiceStub extends Binder implements IGexinMainService {
	
	public GexinMainServiceStub() {
		// Registering this object under the descriptor lets queryLocalInterface find it, so
		// in-process callers get it directly without marshalling.
		this.attachInterface(this, "com.igexin.sdk.aidl.IGexinMainService");
 	}

	public static IGexinMainService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		// A non-null result means the binder lives in this process and can be called directly.
		// Otherwise calls must cross the process boundary through the proxy.
		IInterface iin = obj.queryLocalInterface("com.igexin.sdk.aidl.IGexinMainService");

		if (iin != null && iin instanceof IGexinMainService) {
			return (IGexinMainService) iin;
		}

		return new GexinMainServiceProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		// Binder's descriptor query is answered with the interface name.
		case INTERFACE_TRANSACTION:
			reply.writeString("com.igexin.sdk.aidl.IGexinMainService");
			return true;

		case 1: {
			// enforceInterface throws SecurityException when the caller's leading token is a
			// different descriptor.
			data.enforceInterface("com.igexin.sdk.aidl.IGexinMainService");
			String _tmp = this.getVersion();
			reply.writeNoException();
			reply.writeString(_tmp);

			return true;
		}

		case 3: {
			data.enforceInterface("com.igexin.sdk.aidl.IGexinMainService");
			// A fresh object is handed to the implementation to fill. Flag 1 followed by its
			// contents is then what the proxy's readInt check expects.
			GexinSdkNetstat _arg0 = new GexinSdkNetstat();
			this.getNetstat(_arg0);

			reply.writeNoException();

			if (_arg0 != null) {
				reply.writeInt(1);
				// PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is being
				// written as a result.
				_arg0.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}

			return true;
		}

		case 12: {
			data.enforceInterface("com.igexin.sdk.aidl.IGexinMainService");

			int _arg0;
			// Reads the single int in the position where the proxy's setHeartbeatInterval wrote
			// it.
			_arg0 = data.readInt();
			boolean _tmp = this.setHeartbeatInterval(_arg0);
			reply.writeNoException();
			reply.writeInt(_tmp ? 1 : 0);

			return true;
		}

		case 11: {
			data.enforceInterface("com.igexin.sdk.aidl.IGexinMainService");

			int _arg0;

			_arg0 = data.readInt();

			boolean _tmp = this.setSocketTimeout(_arg0);

			reply.writeNoException();
			reply.writeInt(_tmp ? 1 : 0);

			return true;
		}

		case 4: {
			data.enforceInterface("com.igexin.sdk.aidl.IGexinMainService");
			Tag[] _arg0;
			// createTypedArray rebuilds the Tags through Tag.CREATOR, and a length of -1 yields
			// null.
			_arg0 = data.createTypedArray(Tag.CREATOR);

			int _tmp = this.setTag(_arg0);

			reply.writeNoException();
			reply.writeInt(_tmp);

			return true;
		}

		case 5: {
			data.enforceInterface("com.igexin.sdk.aidl.IGexinMainService");
			// Any nonzero int counts as true, matching the proxy's 1 or 0.
			boolean _arg2 = 0 != data.readInt();
			this.setLogEnable(_arg2);

			reply.writeNoException();

			return true;
		}

		case 6: {
			data.enforceInterface("com.igexin.sdk.aidl.IGexinMainService");

			String _tmp = this.getPhoneAddress();

			reply.writeNoException();
			reply.writeString(_tmp);

			return true;
		}

		case 7: {
			data.enforceInterface("com.igexin.sdk.aidl.IGexinMainService");

			boolean _tmp = this.bindPhoneAddress();

			reply.writeNoException();
			reply.writeInt(_tmp ? 1 : 0);

			return true;
		}

		case 8: {
			data.enforceInterface("com.igexin.sdk.aidl.IGexinMainService");
			int _arg0;
			// Read order must follow the proxy's write order: the first int, then the second.
			_arg0 = data.readInt();
			int _arg1;
			_arg1 = data.readInt();

			boolean _tmp = this.setSilentTime(_arg0, _arg1);

			reply.writeNoException();
			reply.writeInt(_tmp ? 1 : 0);
			return true;
		}

		case 2: {
			data.enforceInterface("com.igexin.sdk.aidl.IGexinMainService");

			String _arg0;
			// The three strings arrive as cid, alias and appId, in the order the proxy wrote them.
			_arg0 = data.readString();

			String _arg1;
			_arg1 = data.readString();

			String _arg2;
			_arg2 = data.readString();

			this.initialize(_arg0, _arg1, _arg2);

			reply.writeNoException();

			return true;
		}

		case 9: {
			data.enforceInterface("com.igexin.sdk.aidl.IGexinMainService");
			String _arg0;
			_arg0 = data.readString();

			byte[] _arg1;
			// createByteArray returns null when the proxy wrote a null array.
			_arg1 = data.createByteArray();

			boolean _tmp = this.sendMessage(_arg0, _arg1);
			reply.writeNoException();
			reply.writeInt(_tmp ? 1 : 0);

			return true;
		}

		case 10: {
			data.enforceInterface("com.igexin.sdk.aidl.IGexinMainService");

			this.stopService();
			reply.writeNoException();

			return true;
		}
		}

		// Codes not handled above fall back to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
