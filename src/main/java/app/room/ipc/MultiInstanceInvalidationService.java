/*
 * A Binder interface through which a client registers a callback and receives an int client id,
 * unregisters it, and broadcasts invalidated table names tagged with its id. ServiceStub decodes
 * transactions 1 to 3 into the abstract methods a subclass implements. ServiceProxy encodes
 * registerCallback and broadcastInvalidation on the caller side. registerCallback waits for a
 * reply carrying the id, while broadcastInvalidation is sent one-way. asInterface returns the
 * local object when the binder is in this process and a ServiceProxy otherwise.
 */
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
            // Registering the descriptor lets queryLocalInterface in the same process return this
            // object.
            this.attachInterface(this, "androidx.room.IMultiInstanceInvalidationService");

        }

        /**
         * A null binder yields null; a local binder is returned as is, skipping marshalling.
         */
        public static MultiInstanceInvalidationService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(
                    "androidx.room.IMultiInstanceInvalidationService"
            );
            if (localInterface != null && localInterface instanceof MultiInstanceInvalidationService) {
                return (MultiInstanceInvalidationService) localInterface;
            }
            return new ServiceProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // These codes must match the ones the proxy sends, 1 for registration and 3 for
            // broadcast.
            final int TRANSACTION_registerCallback = 1;
            final int TRANSACTION_unregisterCallback = 2;
            final int TRANSACTION_broadcastInvalidation = 3;
            // Every user transaction code is checked against the interface descriptor
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // These codes are the user-call range; a token for another interface makes
                // enforceInterface throw.
                data.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
            }
            switch (code) {
                // The reply to INTERFACE_TRANSACTION carries only the descriptor string.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString("androidx.room.IMultiInstanceInvalidationService");
                    return true;
                }
                // Reads the callback binder and then the package name, in the proxy's write order.
                // A binder from another process becomes a CallbackProxy.
                case TRANSACTION_registerCallback: {
                    MultiInstanceInvalidationCallback callback;
                    callback = MultiInstanceInvalidationCallback.CallbackStub.asInterface(data.readStrongBinder());
                    String callingPackage;
                    callingPackage = data.readString();
                    int clientId = registerCallback(callback, callingPackage);
                    // The no-exception header must come before the result, because the proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(clientId);
                    return true;
                }
                // Reads the callback binder, then the client id.
                case TRANSACTION_unregisterCallback: {
                    MultiInstanceInvalidationCallback callback;
                    callback = MultiInstanceInvalidationCallback.CallbackStub.asInterface(data.readStrongBinder());
                    int clientId;
                    clientId = data.readInt();
                    unregisterCallback(callback, clientId);
                    reply.writeNoException();
                    return true;
                }
                // Nothing is written to reply, which matches the one-way send from the proxy.
                case TRANSACTION_broadcastInvalidation: {
                    int clientId;
                    clientId = data.readInt();
                    String[] tables;
                    tables = data.createStringArray();
                    broadcastInvalidation(clientId, tables);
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

            /**
             * Flags 0 make this a blocking call. readException rethrows an exception the service
             * side wrote; otherwise the client id follows.
             */
            @Override
            public int registerCallback(MultiInstanceInvalidationCallback callback, String callingPackage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                final int TRANSACTION_registerCallback = 1;
                try {
                    data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    // Sends the callback's binder so the service can call back into this process.
                    data.writeStrongInterface(callback);
                    data.writeString(callingPackage);
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both parcels are recycled in finally, even when transact or readException
                    // throws.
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
                    // Code 3 is TRANSACTION_broadcastInvalidation; FLAG_ONEWAY, so no reply
                    // parcel.
                    remote.transact(3, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
