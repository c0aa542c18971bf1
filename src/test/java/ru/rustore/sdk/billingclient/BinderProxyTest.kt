/*
 * Under Robolectric, checks what each binder proxy writes into a transaction. A local Binder
 * stands in for the remote service. It checks the interface token and reads the arguments back in
 * order: string, boolean as int, then the callback's binder. The code and reply handling are
 * recorded too.
 */
package ru.rustore.sdk.billingclient

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.rustore.sdk.billingclient.callback.PayTokenCallback
import ru.rustore.sdk.billingclient.callback.PaymentInfoCallback
import ru.rustore.sdk.billingclient.paymentinfo.PaymentInfoProvider
import ru.rustore.sdk.billingclient.paytoken.PayTokenProvider

@RunWith(RobolectricTestRunner::class)
class BinderProxyTest {
    /** Reads the call back out of the parcel, as the remote service would. */
    private class ReadingBinder(private val descriptor: String) : Binder() {
        /**
         * Start at -1 or null, so a binder that was never called stays distinguishable from one
         * that recorded a call.
         */
        var code = -1
        var value: String? = null
        var flag = -1
        var callback: IBinder? = null

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            this.code = code
            // enforceInterface throws if the parcel's interface token differs from the descriptor,
            // so a wrong token fails the test.
            data.enforceInterface(descriptor)
            value = data.readString()
            flag = data.readInt()
            callback = data.readStrongBinder()
            // writeNoException marks the reply as carrying no exception.
            reply!!.writeNoException()
            return true
        }
    }

    private val callbackBinder = Binder()

    @Test
    fun payTokenProxyWritesTheCall() {
        val remote = ReadingBinder("ru.vk.store.provider.paytoken.PayTokenProvider")
        val callback = object : PayTokenCallback { override fun asBinder() = callbackBinder }

        PayTokenProvider.Stub.Proxy(remote).requestPayToken("app", true, callback)

        // Transaction code 1 is expected, and the boolean true must arrive as int 1.
        assertEquals(1, remote.code)
        assertEquals("app", remote.value)
        assertEquals(1, remote.flag)
        assertSame(callbackBinder, remote.callback)
    }

    @Test
    fun paymentInfoProxyWritesTheCall() {
        val remote = ReadingBinder("ru.vk.store.sdk.payment.info.aidl.PaymentInfoProvider")
        val callback = object : PaymentInfoCallback { override fun asBinder() = callbackBinder }

        PaymentInfoProvider.Stub.Proxy(remote).requestPaymentInfo("invoice", false, callback)

        assertEquals(1, remote.code)
        assertEquals("invoice", remote.value)
        // Here false must arrive as int 0.
        assertEquals(0, remote.flag)
        assertSame(callbackBinder, remote.callback)
    }
}
