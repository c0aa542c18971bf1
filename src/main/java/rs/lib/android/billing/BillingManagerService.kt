/*
 * Adapts a BillingManager to BillingService by forwarding each call, renaming where the two
 * interfaces differ; awaitReady and getSubscriptionUrl give fixed answers instead.
 */
package rs.lib.android.billing

import rs.core.RsError
import rs.core.event.Signal
import rs.core.task.Task
import rs.lib.mp.billing.BillingActivity
import rs.lib.mp.billing.BillingContext
import rs.lib.mp.billing.BillingService
import rs.lib.mp.billing.ProductDetails
import rs.lib.mp.billing.Purchase
import rs.lib.mp.billing.SkuDetails

/** A [BillingManager] seen as a [BillingService]. */
class BillingManagerService(val manager: BillingManager) : BillingService {
    override fun getId(): String = manager.id

    /**
     * The manager's InAppPurchase list serves as List<Purchase>, since InAppPurchase implements
     * Purchase.
     */
    override fun getPurchases(): List<Purchase> = manager.getPurchases()

    override fun arePurchasesLoaded(): Boolean = manager.isPurchasesLoaded()

    override fun getOnPurchasesUpdated(): Signal = manager.getPurchaseEvent()

    override fun setProductIds(productIds: ArrayList<String>) = manager.setProductIds(productIds)

    /**
     * isUpdate becomes the manager's forceOnError.
     */
    override fun createSkuDetailsTask(isUpdate: Boolean): Task = manager.requestSkuDetails(isUpdate)

    override fun requestPurchases(billingContext: BillingContext?, isUpdate: Boolean, callback: ((Any?, RsError?) -> Unit)?) {
        // Wraps the callback to fit the manager's typed list signature; a null callback stays
        // null.
        val onComplete = callback?.let { { purchases: List<Purchase>, error: RsError? -> it(purchases, error) } }
        manager.restorePurchases(billingContext as? BillingActivity, isUpdate, onComplete)
    }

    /** A manager has nothing to wait for, and loads only on request. */
    override fun awaitReady(callback: (Boolean) -> Unit) = callback(false)

    override fun getSkuDetails(): List<SkuDetails> = manager.getSkuDetails()

    /**
     * Elements of any other type are dropped.
     */
    override fun getProductDetails(): List<ProductDetails> = manager.getProductDetails().filterIsInstance<ProductDetails>()

    /**
     * No manager gives a subscription URL through this adapter.
     */
    override fun getSubscriptionUrl(sku: String): String? = null
}
