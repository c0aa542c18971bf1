package rs.lib.mp.billing

/** A purchase as a store reports it. */
class InAppPurchase : Purchase {
    /** The id of the billing service that made it. */
    var store: String? = null
    var orderId: String? = null
    var productId: String = ""
    var purchaseToken: String? = null
    var purchaseState: Int = 0

    override fun getSku(): String = productId

    override fun toString(): String = "InAppPurchase(store=$store, productId=$productId, orderId=$orderId)"
}
