/*
 * Drives RuStoreBillingManager against Robolectric's activity, package manager and alert dialogs.
 * Swapping RuStorePayClient.instance between the default client and TestPayClient, and installing
 * or leaving out the RuStore package, simulates a missing store, a signed-out user and a signed-in
 * one. Purchase and restore answer through callbacks that need ticks of the main ticker, so the
 * helpers tick before reading. tearDown puts back the default client so that a TestPayClient never
 * carries into the next test.
 */
package yo.host.billing

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import rs.core.AppContext
import rs.core.RsError
import rs.core.time.Ticker
import rs.lib.mp.billing.BillingActivity
import rs.lib.mp.billing.InAppPurchase
import ru.rustore.sdk.core.util.RuStoreUtils
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.model.OrderId
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchase
import ru.rustore.sdk.pay.model.ProductPurchaseStatus
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.SubscriptionPurchase
import ru.rustore.sdk.pay.model.SubscriptionPurchaseStatus
import yo.core.options.CoreOptions

@RunWith(RobolectricTestRunner::class)
class RuStoreBillingManagerTest {
    private lateinit var activity: Activity
    /**
     * JUnit 4 makes a new test instance per test method, so every test gets its own manager with
     * no purchases loaded.
     */
    private val manager = RuStoreBillingManager()

    @Before
    fun setUp() {
        AppContext.context = RuntimeEnvironment.getApplication()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        RuStorePayClient.instance = RuStorePayClient()
        // signInDisabled is global; the authorization test turns it on, and this line turns it
        // back off for every test.
        CoreOptions.signInDisabled = false
    }

    @After
    fun tearDown() {
        RuStorePayClient.instance = RuStorePayClient()
    }

    private fun installRuStore() {
        // A package with the RuStore package name in the shadow package manager makes the store
        // look installed; without it the manager asks to install it first.
        val info = PackageInfo().also { it.packageName = RuStoreUtils.RUSTORE_PACKAGE }
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(info)
    }

    private fun purchase(): RsError? {
        var error: RsError? = null
        // The last argument "subs" marks the yearly product as a subscription; the callback keeps
        // whatever error it receives.
        manager.purchase(activity, 0, "unlimited_yearly", null, "subs") { error = it }
        repeat(2) { Ticker.main.tick(16) }
        // Null means either that the callback has not run or that it ran with no error; the dialog
        // checks in the tests tell the two cases apart.
        return error
    }

    private fun latestDialogTitle(): String? =
        ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title?.toString() }

    @Test
    fun purchaseAsksToInstallThenToSignInThenEndsCancelled() {
        // With no store installed, the purchase stops at a dialog and reports no error.
        assertNull(purchase())
        assertEquals("Установите RuStore", latestDialogTitle())
        ShadowAlertDialog.getLatestAlertDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The click is handled on the main looper, which must be idled before the started intent
        // shows up.
        shadowOf(Looper.getMainLooper()).idle()
        // The positive button opens a VIEW intent, which is how the user is sent to install the
        // store.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)

        installRuStore()
        // Resetting the dialogs makes the next title come from this purchase alone and not from
        // the install dialog.
        ShadowAlertDialog.reset()
        assertNull(purchase())
        // Once installed, the default client counts as signed out, so the sign-in dialog follows.
        assertEquals("Авторизуйтесь", latestDialogTitle())

        RuStorePayClient.instance = TestPayClient()
        ShadowAlertDialog.reset()
        // With the signed-in test client no dialog appears; the purchase ends with the error code
        // "cancelled" and leaves no purchase behind.
        assertEquals("cancelled", purchase()!!.code)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(manager.getPurchases().isEmpty())
    }

    @Test
    fun authorizationIsRequiredUnlessInstalledSignedInAndEnabled() {
        var required: Boolean? = null
        RuStorePayClient.instance = TestPayClient()
        manager.checkAuthorizationRequired { required = it }
        // The test client is signed in, but the store is not installed yet, so authorization is
        // still required.
        assertEquals(true, required)

        installRuStore()
        manager.checkAuthorizationRequired { required = it }
        assertEquals(false, required)

        CoreOptions.signInDisabled = true
        manager.checkAuthorizationRequired { required = it }
        // Being installed and signed in is not enough once sign-in is disabled in the options.
        assertEquals(true, required)
    }

    @Test
    fun restoreKeepsOnlyConfirmedOrActivePurchases() {
        fun product(id: String, sku: String, status: ProductPurchaseStatus) =
            ProductPurchase(PurchaseId(id), OrderId("o$id"), "1 ₽", status, ProductId(sku))
        fun subscription(id: String, status: SubscriptionPurchaseStatus) =
            SubscriptionPurchase(PurchaseId(id), OrderId("o$id"), "1 ₽", status, ProductId("unlimited_yearly"))
        // Traced: 1 (confirmed lifetime) is kept; 2 (paid) is sent for confirmation, which fails,
        // so it is dropped; 3 (cancelled), 4 (other sku), dummy5 (id prefix) and 8 (closed) are
        // dropped; 6 (active) and 7 (paused) are kept.
        val client = TestPayClient(listOf(
            product("1", "unlimited_lifetime", ProductPurchaseStatus.CONFIRMED),
            product("2", "unlimited_lifetime", ProductPurchaseStatus.PAID),
            product("3", "unlimited_lifetime", ProductPurchaseStatus.CANCELLED),
            product("4", "test_inapp_40", ProductPurchaseStatus.CONFIRMED),
            product("dummy5", "unlimited_lifetime", ProductPurchaseStatus.CONFIRMED),
            subscription("6", SubscriptionPurchaseStatus.ACTIVE),
            subscription("7", SubscriptionPurchaseStatus.PAUSED),
            subscription("8", SubscriptionPurchaseStatus.CLOSED),
        ))
        RuStorePayClient.instance = client
        var restored: List<InAppPurchase>? = null
        manager.restorePurchases(null, false) { list, _ -> restored = list.toList() }
        repeat(2) { Ticker.main.tick(16) }

        // purchaseToken carries the RuStore purchase id, so the kept ids come back in their input
        // order.
        assertEquals(listOf("1", "6", "7"), restored!!.map { it.purchaseToken })
        assertEquals(listOf(PurchaseId("2")), client.confirmed)
        assertTrue(manager.isPurchasesLoaded())
    }

    @Test
    fun restoreWhenSignedOutShowsDialogAndNeverCompletes() {
        var completed = false
        // The default client with no store installed stands for a signed-out user; a
        // BillingActivity is passed so the manager can show its dialog.
        manager.restorePurchases(BillingActivity(activity), false) { _, _ -> completed = true }
        repeat(2) { Ticker.main.tick(16) }
        // The callback is never called, so the caller waits instead of receiving an empty list.
        assertFalse(completed)
        assertEquals("Установите RuStore", latestDialogTitle())
        assertFalse(manager.isPurchasesLoaded())
    }
}
