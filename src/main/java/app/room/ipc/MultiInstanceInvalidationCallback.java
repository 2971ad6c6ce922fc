/*
 * A Binder interface with one call, onInvalidated, that carries an array of table names across
 * processes. CallbackStub is the receiving side: subclasses implement onInvalidated, and
 * onTransact decodes transaction 1 into that call. asInterface turns an IBinder into this
 * interface. It returns the object itself when the binder lives in this process, and otherwise a
 * CallbackProxy that writes the interface token and table array into a Parcel and sends it
 * one-way. Both sides depend on the same descriptor string and transaction code.
 */
package app.room.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MultiInstanceInvalidationCallback extends IInterface {

    void onInvalidated(String[] tables) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class CallbackStub extends Binder implements MultiInstanceInvalidationCallback {

        /**
         * Construct the stub and attach it to the interface.
         */
        public CallbackStub() {
            // Registering the descriptor lets queryLocalInterface in the same process return this
            // object directly.
            this.attachInterface(this, "androidx.room.IMultiInstanceInvalidationCallback");
        }

        /**
         * A null binder yields null instead of a proxy.
         */
        public static MultiInstanceInvalidationCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder
                    .queryLocalInterface("androidx.room.IMultiInstanceInvalidationCallback");
            // A same-process binder is used directly, so calls skip Parcel marshalling.
            if (localInterface != null && localInterface instanceof MultiInstanceInvalidationCallback) {
                return (MultiInstanceInvalidationCallback) localInterface;
            }
            return new CallbackProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            final int TRANSACTION_onInvalidated = 1;
            // Every user transaction code is checked against the interface descriptor
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // These codes are the user-call range; enforceInterface throws when the caller's
                // token names another interface.
                data.enforceInterface("androidx.room.IMultiInstanceInvalidationCallback");
            }
            switch (code) {
                // Callers use INTERFACE_TRANSACTION to ask for the descriptor.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString("androidx.room.IMultiInstanceInvalidationCallback");
                    return true;
                }
                // Reads follow the proxy's write order: interface token (checked above), then the
                // string array. createStringArray returns null if a null array was written.
                case TRANSACTION_onInvalidated: {
                    String[] tables = data.createStringArray();
                    onInvalidated(tables);
                    return true;
                }
            }
            // Any other code falls through to Binder's default handling, which rejects unknown
            // codes.
            return super.onTransact(code, data, reply, flags);
        }

        private static class CallbackProxy implements MultiInstanceInvalidationCallback {

            private IBinder remote;

            CallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onInvalidated(String[] tables) throws RemoteException {
                // The parcel is recycled in finally so it returns to the pool even when transact
                // throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationCallback");
                    data.writeStringArray(tables);
                    // FLAG_ONEWAY: transact returns without waiting, so no reply parcel is
                    // passed.
                    remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
