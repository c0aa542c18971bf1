/*
 * Declares what one store's billing offers on Android: purchases started from an activity, SKU and
 * product details, restored purchases with an event for new ones, and intent hooks.
 * BillingManagerService forwards the controller's service calls onto these members.
 */
package rs.lib.android.billing

import android.app.Activity
import android.content.Intent
import rs.core.RsError
import rs.core.event.Signal
import rs.core.task.Task
import rs.lib.mp.billing.BillingActivity
import rs.lib.mp.billing.InAppPurchase
import rs.lib.mp.billing.ProductDetails
import rs.lib.mp.billing.SkuDetails

/** A store's billing on Android. [BillingManagerService] lets the billing controller drive one. */
interface BillingManager {
    /**
     * BillingManagerService returns this as the service id.
     */
    val id: String

    fun purchase(
        activity: Activity,
        paymentMode: Int,
        skuId: String,
        developerPayload: String?,
        billingType: String,
        errorCallback: (RsError) -> Unit
    )

    fun checkAuthorizationRequired(callback: (Boolean) -> Unit)

    fun getPrice(skuId: String): String?

    fun purchaseProduct(
        activity: Activity,
        productDetails: ProductDetails,
        paymentMode: Int,
        developerPayload: String?,
        errorCallback: (RsError) -> Unit
    )

    fun getPurchases(): List<InAppPurchase>

    fun isAvailable(): Boolean

    fun getSkuDetails(): List<SkuDetails>

    fun getPurchaseEvent(): Signal

    fun setProductIds(productIds: ArrayList<String>)

    /**
     * BillingManagerService returns this task as createSkuDetailsTask, with its isUpdate flag
     * passed as forceOnError.
     */
    fun requestSkuDetails(forceOnError: Boolean): Task

    /**
     * The adapter passes its context here only when it is a BillingActivity, otherwise null.
     */
    fun restorePurchases(
        activity: BillingActivity?,
        forceOnError: Boolean,
        onComplete: ((List<InAppPurchase>, RsError?) -> Unit)?
    )

    fun onCreate(intent: Intent?)

    fun onNewIntent(intent: Intent)

    /**
     * Typed as Any; the adapter keeps only the ProductDetails elements.
     */
    fun getProductDetails(): List<Any>

    fun isPurchasesLoaded(): Boolean
}
