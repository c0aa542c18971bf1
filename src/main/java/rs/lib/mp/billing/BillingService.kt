package rs.lib.mp.billing

import rs.core.RsError
import rs.core.event.Signal
import rs.core.task.Task

/** One store's billing, as the billing controller drives it. */
interface BillingService {
    fun getId(): String

    fun getPurchases(): List<Purchase>

    fun arePurchasesLoaded(): Boolean

    /** Dispatched each time the purchases are loaded anew. */
    fun getOnPurchasesUpdated(): Signal

    fun setProductIds(productIds: ArrayList<String>)

    /** An unstarted task that loads the SKU details of the product ids. */
    fun createSkuDetailsTask(isUpdate: Boolean): Task

    /** Loads the purchases; [callback] gets them (or null) and the error, if any. */
    fun requestPurchases(billingContext: BillingContext?, isUpdate: Boolean, callback: ((Any?, RsError?) -> Unit)? = null)

    /**
     * Calls [callback] once the service is ready: false when the caller is to load purchases and
     * SKU details itself, true when the service has loaded them on its own.
     */
    fun awaitReady(callback: (Boolean) -> Unit)

    fun getSkuDetails(): List<SkuDetails>

    fun getProductDetails(): List<ProductDetails>

    fun getSubscriptionUrl(sku: String): String?
}

fun interface BillingServiceFactory {
    fun createBillingService(id: String): BillingService
}
