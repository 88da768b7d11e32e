// Stand-in for the device's AIDL interface platform.service.api.PlatformService, served by the
// device's platform settings service. Only getSerial() is called; Stub and its Proxy carry it
// across a binder the way AIDL-generated code does.
package platform.service.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PlatformService extends IInterface {
    String getSerial() throws RemoteException;

    abstract class Stub extends Binder implements PlatformService {
        private static final String DESCRIPTOR = "platform.service.api.PlatformService";
        private static final int TRANSACTION_getSerial = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PlatformService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof PlatformService ? (PlatformService) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_getSerial) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            String serial = getSerial();
            reply.writeNoException();
            reply.writeString(serial);
            return true;
        }

        private static class Proxy implements PlatformService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getSerial() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getSerial, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
