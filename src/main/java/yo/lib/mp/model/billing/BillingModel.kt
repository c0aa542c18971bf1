package yo.lib.mp.model.billing

import rs.core.event.Signal
import rs.lib.mp.billing.Purchase
import yo.lib.mp.model.YoModel

/** The billing state: the purchase that makes the licence, and what the user chose. */
class BillingModel {
    /** The purchase that makes the app paid, or null. Takes effect on [apply]. */
    var purchase: Purchase? = null

    var hasUserTriedIntroductorySubscription: Boolean = false

    var werePurchasesUpdated: Boolean = false

    /** A billing service the user chose, or null for the preferred one. */
    var selectedServiceId: String? = null

    /** Dispatched by [apply]. */
    val onChange = Signal()

    val yearlySku: String
        get() = YoModel.remoteConfig.getString("year_sku") ?: "unlimited_yearly"

    fun getLifetimeSku(): String = "unlimited_lifetime"

    /** Commits the changes: listeners (the licence manager) read the new state. */
    fun apply() {
        onChange.dispatch()
    }

    companion object {
        /** Ids of placeholder purchases, which never count as paid. */
        fun isDummyPurchase(purchaseId: String): Boolean = purchaseId.startsWith("dummy")
    }
}
