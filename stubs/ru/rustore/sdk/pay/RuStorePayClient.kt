// Stand-in for the RuStore Pay SDK client (not served by any registry). It answers unpaid: the user is
// not authorized, there are no products and no purchases, and a purchase ends cancelled.
// Tests may replace `instance` with their own client.
package ru.rustore.sdk.pay

import android.content.Intent
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.pay.model.DeveloperPayload
import ru.rustore.sdk.pay.model.PreferredPurchaseType
import ru.rustore.sdk.pay.model.Product
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.ProductPurchaseResult
import ru.rustore.sdk.pay.model.Purchase
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.UserAuthorizationStatus

open class RuStorePayClient {
    open fun getIntentInteractor(): IntentInteractor = IntentInteractor()
    open fun getProductInteractor(): ProductInteractor = ProductInteractor()
    open fun getPurchaseInteractor(): PurchaseInteractor = PurchaseInteractor()
    open fun getUserInteractor(): UserInteractor = UserInteractor()

    companion object {
        @JvmStatic
        var instance: RuStorePayClient = RuStorePayClient()
    }
}

open class IntentInteractor {
    /** Hands a deeplink return (from a bank app) to the SDK; the stand-in has nothing pending. */
    open fun proceedIntent(intent: Intent?) {
    }
}

open class ProductInteractor {
    open fun getProducts(productIds: List<ProductId>): Task<List<Product>> = Task.success(emptyList())
}

open class PurchaseInteractor {
    open fun purchase(params: ProductPurchaseParams, preferredPurchaseType: PreferredPurchaseType): Task<ProductPurchaseResult> =
        Task.failure(RuStorePaymentException.ProductPurchaseCancelled())

    open fun getPurchases(): Task<List<Purchase>> = Task.success(emptyList())

    open fun confirmTwoStepPurchase(purchaseId: PurchaseId, developerPayload: DeveloperPayload?): Task<Unit> =
        Task.failure(RuStorePaymentException("Purchase not found: ${purchaseId.value}"))
}

open class UserInteractor {
    open fun getUserAuthorizationStatus(): Task<UserAuthorizationStatus> = Task.success(UserAuthorizationStatus.UNAUTHORIZED)
}
