package app.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder callback a ResultParcel carries: send reaches the Stub of the process that wrote
 * the parcel (directly in the same process, by a one-way transaction from another).
 */
public interface ResultCallback extends IInterface {

    void send(int resultCode, Bundle resultData);

    abstract class Stub extends Binder implements ResultCallback {
        static final String DESCRIPTOR = "app.ipc.ResultCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ResultCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ResultCallback ? (ResultCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int resultCode = data.readInt();
            send(resultCode, data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
            return true;
        }

        static class Proxy implements ResultCallback {
            final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void send(int resultCode, Bundle resultData) {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultCode);
                    data.writeInt(resultData != null ? 1 : 0);
                    if (resultData != null) {
                        resultData.writeToParcel(data, 0);
                    }
                    remote.transact(FIRST_CALL_TRANSACTION, data, null, FLAG_ONEWAY);
                } catch (RemoteException e) {
                    // the writer's process is gone: the result has nowhere to go
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
