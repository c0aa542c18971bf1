/*
 * Anything with a SKU counts as a purchase; InAppPurchase answers with productId.
 */
package rs.lib.mp.billing

interface Purchase {
    fun getSku(): String
}
