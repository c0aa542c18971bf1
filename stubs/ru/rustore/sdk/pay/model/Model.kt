// Stand-in for the RuStore Pay SDK model classes (not served by any registry): plain data.
package ru.rustore.sdk.pay.model

data class ProductId(val value: String)

data class OrderId(val value: String)

data class PurchaseId(val value: String)

data class DeveloperPayload(val value: String)

data class ProductPurchaseParams(
    val productId: ProductId,
    val quantity: Int?,
    val orderId: OrderId?,
    val developerPayload: DeveloperPayload?,
    val appUserId: String?,
    val appUserEmail: String?
)

enum class PreferredPurchaseType { ONE_STEP, TWO_STEP }

data class ProductPurchaseResult(
    val orderId: OrderId?,
    val purchaseId: PurchaseId,
    val productId: ProductId
)

/**
 * In this stub a product holds only its id, while the Pay SDK's Product also carries details such
 * as its title and price.
 */
data class Product(val productId: ProductId)

interface PurchaseStatus

enum class ProductPurchaseStatus : PurchaseStatus { PAID, CONFIRMED, CANCELLED }

enum class SubscriptionPurchaseStatus : PurchaseStatus { ACTIVE, PAUSED, CLOSED }

sealed interface Purchase {
    val purchaseId: PurchaseId
    val orderId: OrderId?
    val amountLabel: String
    val status: PurchaseStatus
}

data class ProductPurchase(
    override val purchaseId: PurchaseId,
    override val orderId: OrderId?,
    override val amountLabel: String,
    override val status: ProductPurchaseStatus,
    val productId: ProductId
) : Purchase

data class SubscriptionPurchase(
    override val purchaseId: PurchaseId,
    override val orderId: OrderId?,
    override val amountLabel: String,
    override val status: SubscriptionPurchaseStatus,
    val productId: ProductId
) : Purchase

enum class UserAuthorizationStatus { AUTHORIZED, UNAUTHORIZED }

open class RuStorePaymentException(message: String?) : RuntimeException(message) {
    class ProductPurchaseCancelled : RuStorePaymentException("Purchase cancelled")
}
