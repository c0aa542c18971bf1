package rs.lib.mp.billing

/** A product of the newer store API, with its offers. */
interface ProductDetails {
    fun getProductId(): String

    fun getOffers(): List<Offer>?

    interface Offer {
        fun getOfferId(): String
    }
}
