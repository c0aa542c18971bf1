package yo.host.billing

import rs.core.RsError
import rs.core.event.Signal
import rs.core.task.Task
import rs.lib.mp.billing.BillingContext
import rs.lib.mp.billing.BillingService
import rs.lib.mp.billing.ProductDetails
import rs.lib.mp.billing.Purchase
import rs.lib.mp.billing.SkuDetails

/**
 * Stands in for the billing services whose store SDKs this build does not have: Google Play
 * ("play"), Huawei ("huawei") and the old RuStore billing client ("rustore"). It answers unpaid:
 * the purchases load at once and are none, and there are no products.
 */
class UnpaidBillingService(private val id: String) : BillingService {
    private val onPurchasesUpdated = Signal()
    private var purchasesLoaded = false

    override fun getId(): String = id

    override fun getPurchases(): List<Purchase> = emptyList()

    override fun arePurchasesLoaded(): Boolean = purchasesLoaded

    override fun getOnPurchasesUpdated(): Signal = onPurchasesUpdated

    override fun setProductIds(productIds: ArrayList<String>) {
    }

    override fun createSkuDetailsTask(isUpdate: Boolean): Task = object : Task() {
        override fun doStart() = done()
    }

    override fun requestPurchases(billingContext: BillingContext?, isUpdate: Boolean, callback: ((Any?, RsError?) -> Unit)?) {
        purchasesLoaded = true
        onPurchasesUpdated.dispatch()
        callback?.invoke(getPurchases(), null)
    }

    override fun awaitReady(callback: (Boolean) -> Unit) = callback(false)

    override fun getSkuDetails(): List<SkuDetails> = emptyList()

    override fun getProductDetails(): List<ProductDetails> = emptyList()

    override fun getSubscriptionUrl(sku: String): String? = null
}
