/*
 * Receiving side of ICACallback. asInterface returns a local implementation when one is
 * registered, otherwise it wraps the binder in ICACallbackProxy. onTransact decodes code 1 into
 * onAction and code 2 into onState, writing each boolean result as 1 or 0.
 */
package com.igexin.sdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ICACallbackStub extends Binder implements ICACallback {
    
    public static ICACallback asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iface = obj.queryLocalInterface("com.igexin.sdk.aidl.ICACallback");
        if (iface != null && iface instanceof com.igexin.sdk.aidl.ICACallback) {
            return (ICACallback) iface;
        }
        return new ICACallbackProxy(obj);
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
        switch (code) {
        case INTERFACE_TRANSACTION:
            reply.writeString("com.igexin.sdk.aidl.ICACallback");
            return true;
        case 1:
            data.enforceInterface("com.igexin.sdk.aidl.ICACallback");
            // Java evaluates arguments left to right, so the sender must write three strings and
            // then a long, in that order.
            boolean result = this.onAction(data.readString(), data.readString(), data.readString(), data.readLong());
            reply.writeNoException();
            reply.writeInt((result ? 1 : 0));
            return true;
        case 2:
            data.enforceInterface("com.igexin.sdk.aidl.ICACallback");
            // The int state is passed through unchanged, and the boolean reply is encoded as 1 or
            // 0.
            boolean onAction = this.onState(data.readInt());
            reply.writeNoException();
            reply.writeInt((onAction ? 1 : 0));
            return true;
        default:
            return super.onTransact(code, data, reply, flag);
        }
    }
}
