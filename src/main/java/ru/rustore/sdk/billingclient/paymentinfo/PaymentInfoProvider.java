/*
 * A Binder interface for requesting payment info from another process. The Proxy writes a string,
 * a boolean and a callback into a parcel, sends it as the first call transaction, and then
 * rethrows any exception the remote side reported.
 */
package ru.rustore.sdk.billingclient.paymentinfo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ru.rustore.sdk.billingclient.callback.PaymentInfoCallback;

public interface PaymentInfoProvider extends IInterface {
  public abstract static class Stub extends Binder implements PaymentInfoProvider {
    public static final int FIRST_TRANSACTION = 0;

    public static final class Proxy implements PaymentInfoProvider {
      public final IBinder remote;

      public Proxy(IBinder remote) {
        super();
        this.remote = remote;
      }

      @Override  // android.os.IInterface
      public final IBinder asBinder() {
        return this.remote;
      }

      @Override  // ru.rustore.sdk.billingclient.paymentinfo.PaymentInfoProvider
      public final void requestPaymentInfo(String value, boolean flag, PaymentInfoCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          // The remote stub checks this token, so it must match the descriptor on that side.
          data.writeInterfaceToken("ru.vk.store.sdk.payment.info.aidl.PaymentInfoProvider");
          data.writeString(value);
          // The boolean travels as an int, 1 for true and 0 for false.
          data.writeInt(flag ? 1 : 0);
          data.writeStrongInterface(callback);
          // Flags 0 makes this a blocking call, so the reply is filled in by the time it returns.
          this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
          // Rethrows locally any exception that the remote side wrote into the reply.
          reply.readException();
        }
        finally {
          // Both parcels go back to the pool on every path, including when transact throws.
          reply.recycle();
          data.recycle();
        }
      }
    }

  }

  void requestPaymentInfo(String value, boolean flag, PaymentInfoCallback callback) throws RemoteException;
}
