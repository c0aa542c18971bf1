/*
 * Tests how BillingController picks a billing service for the build's store, which product ids it
 * hands that service, and how the service's purchases set the licence. setUp replaces
 * YoModel.billingServiceFactory with one that keeps a FakeService per id in services. A test can
 * therefore reach the very service a controller chose and feed it purchases. setUp also resets the
 * shared YoModel state (store, play currency and its listeners, selected service, purchase, remote
 * config skus) and clears CrashReporter, because tests start several controllers against the same
 * singletons.
 */
package yo.lib.mp.model.billing

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import rs.core.RsError
import rs.core.event.Signal
import rs.core.service.CrashReporter
import rs.core.task.Task
import rs.lib.mp.billing.BillingContext
import rs.lib.mp.billing.BillingService
import rs.lib.mp.billing.InAppPurchase
import rs.lib.mp.billing.ProductDetails
import rs.lib.mp.billing.Purchase
import rs.lib.mp.billing.SkuDetails
import yo.core.AppBuild
import yo.core.Store
import yo.lib.mp.model.YoModel

class BillingControllerTest {

    /** A service whose purchases the test sets. */
    class FakeService(private val id: String) : BillingService {
        /**
         * Returned by getPurchases; a test replaces it and then dispatches the updated signal so
         * the controller reads it again.
         */
        var list: List<Purchase> = emptyList()
        /**
         * Keeps the ids the controller passes to setProductIds, for collectsSkuList to compare.
         */
        var productIds: List<String> = emptyList()
        private val updated = Signal()
        override fun getId() = id
        override fun getPurchases() = list
        override fun arePurchasesLoaded() = true
        override fun getOnPurchasesUpdated() = updated
        override fun setProductIds(productIds: ArrayList<String>) { this.productIds = productIds }
        override fun createSkuDetailsTask(isUpdate: Boolean) = Task()
        override fun requestPurchases(billingContext: BillingContext?, isUpdate: Boolean, callback: ((Any?, RsError?) -> Unit)?) {}
        /**
         * Never calls its callback, and requestPurchases does nothing, so these tests never run a
         * purchase flow.
         */
        override fun awaitReady(callback: (Boolean) -> Unit) {}
        override fun getSkuDetails() = emptyList<SkuDetails>()
        override fun getProductDetails() = emptyList<ProductDetails>()
        override fun getSubscriptionUrl(sku: String): String? = null
    }

    /**
     * getOrPut in the factory makes every controller that asks for the same id get this one
     * instance.
     */
    private val services = HashMap<String, FakeService>()

    @Before
    fun setUp() {
        AppBuild.store = Store.PLAY_STORE
        // Listeners left by earlier tests' controllers are dropped before the currency is set back
        // to null, so that reset reaches none of them.
        YoModel.licenseManager.playCurrency.removeAll()
        YoModel.licenseManager.onUserOriginChange.removeAll()
        YoModel.licenseManager.playCurrency.value = null
        YoModel.licenseManager.toCheckRustorePurchasesInPlay = false
        YoModel.billingModel.selectedServiceId = null
        YoModel.billingModel.purchase = null
        YoModel.billingModel.apply()
        listOf("month_sku", "year_sku", "sale_year_sku").forEach { YoModel.remoteConfig.setString(it, null) }
        YoModel.billingServiceFactory = rs.lib.mp.billing.BillingServiceFactory { id -> services.getOrPut(id) { FakeService(id) } }
        CrashReporter.clear()
    }

    /**
     * The store is set before the controller starts, since the service it picks follows
     * AppBuild.store.
     */
    private fun start(store: Store): BillingController {
        AppBuild.store = store
        return BillingController().also { it.start() }
    }

    private fun purchase(sku: String) = InAppPurchase().also { it.productId = sku }

    @Test
    fun choosesServiceByStore() {
        assertEquals("play", start(Store.PLAY_STORE).service.getId())
        assertEquals("rustore", start(Store.RUSTORE).service.getId())
        assertEquals("huawei", start(Store.HUAWEI).service.getId())
        // APPBAZAR builds fall back to the play service.
        assertEquals("play", start(Store.APPBAZAR).service.getId())
        YoModel.licenseManager.playCurrency.value = "RUB"
        // A BETA build whose play currency is RUB is expected to get the rustore service.
        assertEquals("rustore", start(Store.BETA).service.getId())
    }

    @Test
    fun playCurrencyInRoublesMovesAStartedPlayBuildToRustore() {
        val controller = start(Store.PLAY_STORE)
        // Changing the currency after start still moves the controller to rustore, so it reacts to
        // playCurrency changes.
        YoModel.licenseManager.playCurrency.value = "RUB"
        assertEquals("rustore", controller.service.getId())
    }

    @Test
    fun collectsSkuList() {
        start(Store.PLAY_STORE)
        assertEquals(listOf("unlimited_monthly", "unlimited_yearly", "yearly_40_off"), services["play"]!!.productIds)
        // With no remote config skus the defaults go to the play service, and the test expects
        // exactly one crash report.
        assertEquals(1, CrashReporter.reports.size)

        YoModel.remoteConfig.setString("month_sku", "")
        YoModel.remoteConfig.setString("year_sku", "y1")
        start(Store.RUSTORE)
        // An empty month_sku drops the monthly id, and year_sku y1 replaces unlimited_yearly;
        // rustore then adds unlimited_lifetime and yearly_40_off.
        assertEquals(listOf("y1", "unlimited_lifetime", "yearly_40_off"), services["rustore"]!!.productIds)
        start(Store.HUAWEI)
        // On huawei the same remote values give y1, then yearly_40_off and one_year_40_off, with
        // no lifetime id.
        assertEquals(listOf("y1", "yearly_40_off", "one_year_40_off"), services["huawei"]!!.productIds)
    }

    @Test
    fun lastMatchingPurchaseMakesTheLicence() {
        val controller = start(Store.PLAY_STORE)
        val play = services["play"]!!
        play.list = listOf(purchase("a_monthly"), purchase("other"), purchase("test_day_2"), purchase("junk"))
        play.getOnPurchasesUpdated().dispatch()
        // test_day_2 wins although junk comes after it, so a non-matching purchase never takes the
        // place of a matching one.
        assertEquals("test_day_2", controller.model.purchase!!.getSku())
        assertFalse(YoModel.licenseManager.isFree)

        play.list = listOf(purchase("other"))
        play.getOnPurchasesUpdated().dispatch()
        // Once the list holds nothing that matches, the purchase is cleared and the licence goes
        // back to free.
        assertNull(controller.model.purchase)
        assertTrue(YoModel.licenseManager.isFree)
    }

    @Test
    fun lifetimeCountsOnlyOnPlayAndRustoreBuilds() {
        start(Store.HUAWEI)
        services["huawei"]!!.list = listOf(purchase("unlimited_lifetime"))
        services["huawei"]!!.getOnPurchasesUpdated().dispatch()
        // On a huawei build unlimited_lifetime leaves the licence free, while the same purchase on
        // play below makes it paid.
        assertTrue(YoModel.licenseManager.isFree)

        start(Store.PLAY_STORE)
        services["play"]!!.list = listOf(purchase("unlimited_lifetime"))
        services["play"]!!.getOnPurchasesUpdated().dispatch()
        assertFalse(YoModel.licenseManager.isFree)
    }
}
