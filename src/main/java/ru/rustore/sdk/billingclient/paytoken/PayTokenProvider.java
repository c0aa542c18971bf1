/*
 * A Binder interface for requesting a pay token from another process. The Proxy writes the
 * interface token, a string, a boolean and a callback into a parcel, makes a blocking first call
 * transaction, and surfaces any remote exception locally.
 */
package ru.rustore.sdk.billingclient.paytoken;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ru.rustore.sdk.billingclient.callback.PayTokenCallback;

public interface PayTokenProvider extends IInterface {
  public abstract static class Stub extends Binder implements PayTokenProvider {
    public static final int FIRST_TRANSACTION = 0;

    public static final class Proxy implements PayTokenProvider {
      public final IBinder remote;

      public Proxy(IBinder remote) {
        super();
        this.remote = remote;
      }

      @Override  // android.os.IInterface
      public final IBinder asBinder() {
        return this.remote;
      }

      @Override  // ru.rustore.sdk.billingclient.paytoken.PayTokenProvider
      public final void requestPayToken(String value, boolean flag, PayTokenCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          // This descriptor must match the one the remote stub enforces for the call to be
          // accepted.
          data.writeInterfaceToken("ru.vk.store.provider.paytoken.PayTokenProvider");
          data.writeString(value);
          // The boolean is written as an int, 1 for true and 0 for false.
          data.writeInt(flag ? 1 : 0);
          data.writeStrongInterface(callback);
          this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
          // Called after the blocking transact returns, this rethrows an exception recorded by the
          // remote side.
          reply.readException();
        }
        finally {
          // Recycled in a finally block, so the parcels are released even when the transaction
          // fails.
          reply.recycle();
          data.recycle();
        }
      }
    }

  }

  void requestPayToken(String value, boolean flag, PayTokenCallback callback) throws RemoteException;
}
