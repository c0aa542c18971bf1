/*
 * Checks that starting the billing controller on a RuStore build ends in a licence set by what the
 * pay client restores: a free licence with the default client, a paid one when a test client
 * returns an active subscription. Each test starts from a reset of shared singletons, then calls
 * startController, which starts the controller and ticks the main ticker before the licence is
 * read.
 */
package yo.host.billing

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.core.AppContext
import rs.core.time.Ticker
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.model.OrderId
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.SubscriptionPurchase
import ru.rustore.sdk.pay.model.SubscriptionPurchaseStatus
import yo.core.AppBuild
import yo.core.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.billing.BillingController

/** The billing start as the app does it on a RuStore build: the controller drives the RuStore manager. */
@RunWith(RobolectricTestRunner::class)
class BillingStartTest {

    @Before
    fun setUp() {
        // The store, the billing factory, the purchase and the pay client are all global, so each
        // is reset here; otherwise one test's restored purchase would leak into the other's
        // licence.
        AppContext.context = RuntimeEnvironment.getApplication()
        AppBuild.store = Store.RUSTORE
        YoModel.billingServiceFactory = HostBillingServiceFactory()
        YoModel.billingModel.purchase = null
        // Applying the cleared purchase makes the licence free before the controller starts.
        YoModel.billingModel.apply()
        RuStorePayClient.instance = RuStorePayClient()
    }

    private fun startController(): BillingController {
        val controller = BillingController()
        controller.start()
        // The controller's start finishes through work run on the main ticker, so three 16 ms
        // ticks come before isStarted and the licence are read.
        repeat(3) { Ticker.main.tick(16) }
        return controller
    }

    @Test
    fun startEndsWithFreeLicence() {
        assertTrue(startController().isStarted)
        assertTrue(YoModel.licenseManager.isFree)
    }

    @Test
    fun restoredRustorePurchaseMakesTheLicence() {
        // One ACTIVE yearly subscription is the only purchase returned; restoring it during start
        // is what makes the licence stop being free.
        RuStorePayClient.instance = TestPayClient(listOf(SubscriptionPurchase(PurchaseId("1"), OrderId("o1"), "1 ₽",
            SubscriptionPurchaseStatus.ACTIVE, ProductId("unlimited_yearly"))))
        startController()
        assertFalse(YoModel.licenseManager.isFree)
    }
}
