package app.room.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MultiInstanceInvalidationService extends IInterface {

    int registerCallback(
            MultiInstanceInvalidationCallback callback,
            String callingPackage
    ) throws RemoteException;

    void unregisterCallback(
            MultiInstanceInvalidationCallback callback,
            int clientId
    );

    void broadcastInvalidation(
            int clientId,
            String[] tables
    ) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class ServiceStub extends Binder implements MultiInstanceInvalidationService {

        /**
         * Construct the stub and attach it to the interface.
         */
        public ServiceStub() {
            // Attaching under the descriptor lets queryLocalInterface find this object in the same
            // process.
            this.attachInterface(this, "androidx.room.IMultiInstanceInvalidationService");

        }

        /**
         * A null binder gives null; a same-process binder is returned directly; any other binder
         * gets a marshalling proxy.
         */
        public static MultiInstanceInvalidationService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(
                    "androidx.room.IMultiInstanceInvalidationService"
            );
            if (iin != null && iin instanceof MultiInstanceInvalidationService) {
                return (MultiInstanceInvalidationService) iin;
            }
            return new ServiceProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Same value as IBinder.INTERFACE_TRANSACTION; the reply carries only the descriptor
            // string.
            final int INTERFACE_TRANSACTION = 0x5f4e5446;
            final int TRANSACTION_registerCallback = 1;
            final int TRANSACTION_unregisterCallback = 2;
            final int TRANSACTION_broadcastInvalidation = 3;
            // Every user transaction code is checked against the interface descriptor
            if (code >= 1 && code <= 16777215) {
                // Codes 1 to 16777215 are the user-call range; a token for another interface makes
                // enforceInterface throw.
                data.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("androidx.room.IMultiInstanceInvalidationService");
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    MultiInstanceInvalidationCallback _arg0;
                    // A null binder in the parcel yields a null callback here.
                    _arg0 = MultiInstanceInvalidationCallback.CallbackStub.asInterface(data.readStrongBinder());
                    String _arg1;
                    _arg1 = data.readString();
                    int _result = registerCallback(_arg0, _arg1);
                    // The order, exception status then int, must match the proxy's readException
                    // followed by readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    MultiInstanceInvalidationCallback _arg0;
                    _arg0 = MultiInstanceInvalidationCallback.CallbackStub.asInterface(data.readStrongBinder());
                    int _arg1;
                    _arg1 = data.readInt();
                    unregisterCallback(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_broadcastInvalidation: {
                    int _arg0;
                    _arg0 = data.readInt();
                    String[] _arg1;
                    _arg1 = data.createStringArray();
                    // Broadcast is sent one-way, so no exception status or result is written to
                    // reply.
                    broadcastInvalidation(_arg0, _arg1);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class ServiceProxy implements MultiInstanceInvalidationService {

            private IBinder remote;

            ServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int registerCallback(MultiInstanceInvalidationCallback callback, String callingPackage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                final int TRANSACTION_registerCallback = 1;
                try {
                    // This token is what enforceInterface checks on the receiving side; it must
                    // equal the descriptor there.
                    data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    data.writeStrongInterface(callback);
                    data.writeString(callingPackage);
                    // Flag 0 makes this a blocking call that waits for the reply.
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    // Rethrows any exception the remote side wrote before the result is read.
                    reply.readException();
                    int _result;
                    _result = reply.readInt();
                    return _result;
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(MultiInstanceInvalidationCallback callback, int clientId) {
            }

            @Override
            public void broadcastInvalidation(int clientId, String[] tables) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    data.writeInt(clientId);
                    data.writeStringArray(tables);
                    // Code 3 is TRANSACTION_broadcastInvalidation; flag 1 is FLAG_ONEWAY, so no
                    // reply parcel.
                    remote.transact(3, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
