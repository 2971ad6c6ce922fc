/*
 * Binder interface for posting a notification on behalf of a package across processes.
 * Stub.asInterface returns the local object when the binder lives in this process and implements
 * the interface; otherwise it wraps the binder in Proxy. Proxy marshals the call into a Parcel and
 * sends it as a one-way transaction. ParcelUtils writes a presence flag before a Parcelable so the
 * receiver can tell null from a value.
 */
package notification;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface NotificationSideChannel extends IInterface {
    class ParcelUtils{
        /**
         * Writes 1 followed by the object, or 0 alone for null; the reader must check this int
         * before reading the object.
         */
        private static <T extends Parcelable> void writeParcelable(Parcel parcel, T parcelable, int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }
    };

    /**
     * Implementations extend Stub to be a Binder that also implements postNotification.
     */
    abstract class Stub extends Binder implements NotificationSideChannel {
        public static NotificationSideChannel asInterface(IBinder binder) {
            NotificationSideChannel sideChannel;
            if (binder == null) {
                return null;
            }
            // The descriptor must equal the token Proxy writes and the receiver expects. A local
            // interface registered under it is used directly, with no parceling.
            IInterface localInterface = binder.queryLocalInterface("android.support.v4.app.INotificationSideChannel");
            if (localInterface == null || !(localInterface instanceof NotificationSideChannel)) {
                sideChannel = new Proxy(binder);
            } else {
                sideChannel = (NotificationSideChannel) localInterface;
            }
            return sideChannel;
        }

        private static class Proxy implements NotificationSideChannel {
            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void postNotification(String pkg, int id, String tag, Notification notification) throws RemoteException {
                Parcel dataParcel = Parcel.obtain();
                try {
                    // The token goes first so the receiver can check the descriptor before reading
                    // arguments. The order pkg, id, tag, notification is the wire format and must
                    // match the reader.
                    dataParcel.writeInterfaceToken("android.support.v4.app.INotificationSideChannel");
                    dataParcel.writeString(pkg);
                    dataParcel.writeInt(id);
                    dataParcel.writeString(tag);
                    ParcelUtils.writeParcelable(dataParcel, notification, 0);
                    // Transaction code 1 with FLAG_ONEWAY returns without waiting for the
                    // receiver, so no reply parcel is passed and errors on the remote side are not
                    // reported back.
                    remote.transact(1, dataParcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the pooled parcel goes back to the pool even when
                    // transact throws.
                    dataParcel.recycle();
                }
            }
        }
    }

    void postNotification(String pkg, int id, String tag, Notification notification) throws RemoteException;
}
