/*
 * Stands in for the RuStore pay client as a user who is always authorized and owns a fixed list of
 * purchases. Every confirmation attempt is recorded and then fails, so tests can see which
 * purchases restore tried to confirm.
 */
package yo.host.billing

import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.PurchaseInteractor
import ru.rustore.sdk.pay.UserInteractor
import ru.rustore.sdk.pay.model.DeveloperPayload
import ru.rustore.sdk.pay.model.Purchase
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.UserAuthorizationStatus

/** Test-only: a signed-in user who owns [purchases]; confirmations are recorded. */
class TestPayClient(private val purchases: List<Purchase> = emptyList()) : RuStorePayClient() {
    /**
     * Holds the ids in call order; the restore test compares it with the single paid purchase.
     */
    val confirmed = ArrayList<PurchaseId>()

    override fun getUserInteractor() = object : UserInteractor() {
        // This reports authorized whether or not the store is installed; the install check goes
        // through the package manager.
        override fun getUserAuthorizationStatus() = Task.success(UserAuthorizationStatus.AUTHORIZED)
    }

    override fun getPurchaseInteractor() = object : PurchaseInteractor() {
        override fun getPurchases(): Task<List<Purchase>> = Task.success(purchases)

        override fun confirmTwoStepPurchase(purchaseId: PurchaseId, developerPayload: DeveloperPayload?): Task<Unit> {
            confirmed.add(purchaseId)
            // Failing the confirmation means a PAID purchase never becomes confirmed, so restore
            // leaves it out of its result.
            return Task.failure(IllegalStateException("not confirmed in tests"))
        }
    }
}
