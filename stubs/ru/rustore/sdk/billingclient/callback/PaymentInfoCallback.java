// Stand-in for the old store billing client SDK's internal binder callback (PaymentInfoCallback); not served by any registry. Type only: the proxies pass it as a binder.
package ru.rustore.sdk.billingclient.callback;

import android.os.IInterface;

public interface PaymentInfoCallback extends IInterface {
}
