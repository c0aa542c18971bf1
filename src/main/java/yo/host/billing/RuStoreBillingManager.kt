/*
 * Implements the BillingManager contract on top of the RuStorePayClient SDK. It loads product
 * details, starts one-step purchases, fetches and confirms existing purchases, and keeps the
 * results in in-memory lists that callers read through getters. Each SDK call takes a k handler
 * for success and a j handler for failure, and work that finishes a Task is posted to that task's
 * threadController. Purchasing and restoring first check whether RuStore is installed and the user
 * is authorized, and show an AlertDialog when the user must install or sign in. setProductIds must
 * be called before a RequestSkuDetailsTask starts, because productIds is lateinit, and
 * purchaseEvent is dispatched whenever the purchase list changes.
 */
package yo.host.billing

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import java.util.UUID
import rs.core.AppContext
import rs.core.RsError
import rs.core.event.Signal
import rs.core.locale.LocaleSettings
import rs.core.log
import rs.core.service.Analytics
import rs.core.task.Task
import rs.core.task.TaskEvent
import rs.lib.android.billing.BillingManager
import rs.lib.mp.billing.BillingActivity
import rs.lib.mp.billing.InAppPurchase
import rs.lib.mp.billing.ProductDetails
import rs.lib.mp.billing.SkuDetails
import ru.rustore.sdk.core.util.RuStoreUtils
import ru.rustore.sdk.pay.model.DeveloperPayload
import ru.rustore.sdk.pay.model.OrderId
import ru.rustore.sdk.pay.model.PreferredPurchaseType
import ru.rustore.sdk.pay.model.Product
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchase
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.ProductPurchaseResult
import ru.rustore.sdk.pay.model.ProductPurchaseStatus
import ru.rustore.sdk.pay.model.Purchase
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.SubscriptionPurchase
import ru.rustore.sdk.pay.model.SubscriptionPurchaseStatus
import ru.rustore.sdk.pay.model.UserAuthorizationStatus
import ru.rustore.sdk.pay.RuStorePayClient
import yo.core.AppInfo
import yo.core.StoreType
import yo.core.options.CoreOptions
import yo.lib.mp.model.billing.BillingModel

class RuStoreBillingManager: BillingManager {
    /**
     * Purchases mirrored from the store: RequestPurchasesTask clears and refills this list, and a
     * successful PurchaseProductTask appends one entry. getPurchases returns this same list object
     * rather than a snapshot.
     */
    private val purchases = ArrayList<InAppPurchase>()
    /**
     * Product details keyed by sku; RequestSkuDetailsTask replaces an entry with a matching sku or
     * appends a new one, so repeated requests do not duplicate products.
     */
    private val skuDetails = ArrayList<RuStoreSkuDetails>()
    private val purchaseEvent = Signal()
    /**
     * Constant true; isAvailable reports it without querying the SDK.
     */
    private val available = true
    /**
     * Reading this before setProductIds has been called throws
     * UninitializedPropertyAccessException, which RequestSkuDetailsTask.doStart would do.
     */
    private lateinit var productIds: ArrayList<String>
    /**
     * The tasks in this class only ever set this to true, after a purchase succeeds or the
     * purchase list is reloaded; isPurchasesLoaded reads it.
     */
    private var purchasesLoaded = false
    private var purchasesRequested = false
    private var skuDetailsLoaded = false


    /**
     * Chooses between a sign-in prompt and an install prompt depending on whether RuStore is
     * installed, appends the caller's rustoreErrorPart to the message, and sends the positive
     * button to the matching RuStoreUtils screen. The early return keeps a dialog from being
     * attached to an activity that is finishing or already destroyed.
     */
    private fun showRuStoreDialog(activity: Activity, rustoreErrorPart: String) {
        if (activity.isFinishing || activity.isDestroyed) return
        val builder = AlertDialog.Builder(activity)
        var title = "Авторизуйтесь"
        var message = "Пожалуйста, авторизуйтесь в RuStore, "
        var buttonText = "Перейти в RuStore"
        // Read once, so the button handler acts on the same state the dialog text describes, even
        // if the installation state changes while the dialog is open.
        val installed = RuStoreUtils.isRuStoreInstalled(AppContext.context)
        if (!installed) {
            title = "Установите RuStore"
            message = "Пожалуйста, установите RuStore, "
            buttonText = "Перейти в RuStore"
        }
        builder.setTitle(title)
            .setMessage(message + rustoreErrorPart)
            .setCancelable(true)
            .setPositiveButton(LocaleSettings.translate(buttonText)){ _, _ ->
                if (installed) {
                    RuStoreUtils.openRuStoreAuthorization(activity)
                } else {
                    RuStoreUtils.openRuStoreDownloadInstruction(activity)
                }
            }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Used by purchase before any SDK call when RuStore is missing; it has the same
     * finishing/destroyed guard as showRuStoreDialog.
     */
    private fun showInstallRuStoreDialog(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed) return
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Установите RuStore")
            .setMessage("Пожалуйста, установите RuStore, затем возвращайтесь в YoWindow, чтобы оформить покупку")
            .setCancelable(true)
            .setPositiveButton(LocaleSettings.translate("Скачать RuStore")) { _, _ ->
                RuStoreUtils.openRuStoreDownloadInstruction(activity)
            }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Only activity, skuId and errorCallback affect the outcome. When direct purchase is on,
     * RuStore must be installed and the user authorized before the task starts. Otherwise a dialog
     * is shown and errorCallback is not called.
     */
    override fun purchase(
        activity: Activity,
        paymentMode: Int,
        skuId: String,
        developerPayload: String?,
        billingType: String,
        errorCallback: (RsError) -> Unit
    ) {
        val t1 = activity
        val t3 = skuId
        val t5 = errorCallback
        // useDirectPurchase lives in the companion object, starts as true and is not reassigned in
        // this class, so the installation and authorization checks below are the path taken.
        if (!useDirectPurchase) {
            startPurchaseTask(t3, t5)
            return
        }
        if (!RuStoreUtils.isRuStoreInstalled(AppContext.context)) {
            showInstallRuStoreDialog(t1)
            return
        }
        // The status query is asynchronous, so purchase returns before the task starts or the
        // dialog appears.
        RuStorePayClient.instance
            .getUserInteractor()
            .getUserAuthorizationStatus()
            .k { status: UserAuthorizationStatus ->
                val isAuthorized = status == UserAuthorizationStatus.AUTHORIZED
                if (isAuthorized) {
                    startPurchaseTask(t3, t5)
                } else {
                    showRuStoreDialog(t1, "затем возвращайтесь в YoWindow, чтобы оформить покупку")
                }
            }
            .j { throwable: Throwable ->
                showRuStoreDialog(t1, "затем возвращайтесь в YoWindow, чтобы оформить покупку")
            }
    }

    /**
     * Передаёт в callback true, если RuStore не установлен, вход отключён или пользователь не авторизован.
     */
    override fun checkAuthorizationRequired(callback: (Boolean) -> Unit) {
        // Both local checks return before the SDK query, so the callback may run synchronously
        // here or later from the SDK handlers.
        if (!RuStoreUtils.isRuStoreInstalled(AppContext.context)) {
            callback(true)
            return
        }
        if (CoreOptions.isSignInDisabled()) {
            callback(true)
            return
        }
        // An SDK failure also yields true, so callers treat any status that cannot be confirmed as
        // needing sign-in.
        RuStorePayClient.instance.getUserInteractor().getUserAuthorizationStatus()
            .k { status: UserAuthorizationStatus ->
                val isAuthorized = status == UserAuthorizationStatus.AUTHORIZED
                callback(!isAuthorized)
            }
            .j { throwable: Throwable ->
                callback(true)
            }
    }

    override fun getPrice(skuId: String): String? {
        return null
    }

    override fun purchaseProduct(
        activity: Activity,
        productDetails: ProductDetails,
        paymentMode: Int,
        developerPayload: String?,
        errorCallback: (RsError) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    /**
     * Matches the store value written into every InAppPurchase this class creates.
     */
    override val id: String
        get() = "rustore_new"

    override fun getPurchases(): List<InAppPurchase> {
        return this.purchases
    }

    override fun isAvailable(): Boolean {
        return this.available
    }

    override fun getSkuDetails(): List<RuStoreSkuDetails> {
        return this.skuDetails
    }

    override fun getPurchaseEvent(): Signal {
        return purchaseEvent
    }

    override fun setProductIds(productIds: ArrayList<String>) {
        this.productIds = productIds
    }

    /**
     * Builds a fresh RequestSkuDetailsTask on each call and does not start it; forceOnError has no
     * effect on the task.
     */
    override fun requestSkuDetails(forceOnError: Boolean): Task {
        return RequestSkuDetailsTask()
    }

    /**
     * Checks authorization, then reloads purchases through RequestPurchasesTask; onComplete gets
     * the refreshed list and the task's error, which is null on success. If the user is not
     * authorized or the status query fails, only a dialog is shown and onComplete is never
     * invoked.
     */
    override fun restorePurchases(activity: BillingActivity?, forceOnError: Boolean, onComplete: ((List<InAppPurchase>, RsError?) -> Unit)?) {
        val b = activity
        val t1 = forceOnError
        val t2 = onComplete
        RuStorePayClient.instance.getUserInteractor().getUserAuthorizationStatus()
            .k { status: UserAuthorizationStatus ->
                val isAuthorized = status == UserAuthorizationStatus.AUTHORIZED
                if (isAuthorized) {
                    requestPurchases(t1) { task ->
                        if (t2 != null) {
                            t2(getPurchases(), task.error)
                        }
                    }
                } else {
                    // With no BillingActivity, or one whose activity is null, nothing is shown at
                    // all.
                    val t = b?.activity
                    if (t != null) {
                        showRuStoreDialog(t, "чтобы мы могли восстановить покупки")
                    }
                }
            }
            .j { throwable: Throwable ->
                val t = b?.activity
                if (t != null) {
                    showRuStoreDialog(t, "чтобы мы могли восстановить покупки")
                }
            }
    }

    override fun onCreate(intent: Intent?) {
    }

    override fun onNewIntent(intent: Intent) {
        log("RuStoreBillingManager.onNewIntent(intent)")
        // Every new intent is passed to the SDK's intent interactor, while onCreate ignores its
        // intent.
        RuStorePayClient.instance.getIntentInteractor().proceedIntent(intent)
    }

    override fun getProductDetails(): List<Any> {
        return emptyList()
    }

    /**
     * Wraps each configured id in ProductId, fetches all of them in one SDK call, and merges the
     * returned products into skuDetails before finishing.
     */
    private inner class RequestSkuDetailsTask : Task() {
        override fun doStart() {
            val productIds = ArrayList<ProductId>()
            for (productId in this@RuStoreBillingManager.productIds) {
                productIds.add(ProductId(productId))
            }
            RuStorePayClient.instance.getProductInteractor().getProducts(productIds)
                .k { result: List<Product> ->
                    setSkuDetailsLoaded(true)
                    onApiSuccessResponse2()
                    threadController.post {
                        for (productV2 in result) {
                            val skuDetails = RuStoreSkuDetails(productV2)
                            val id = skuDetails.sku
                            // Example: with skuDetails [a, b] and a result of [b, c], b is
                            // replaced at index 1 and c is appended, giving [a, b', c].
                            val index = SkuDetails.findIndex(this@RuStoreBillingManager.skuDetails, id)
                            if (index != -1) {
                                this@RuStoreBillingManager.skuDetails[index] = skuDetails
                            } else {
                                this@RuStoreBillingManager.skuDetails.add(skuDetails)
                            }
                        }
                        log("RequestSkuDetailsTask.onSuccess()")
                        done()
                    }
                }.j { throwable: Throwable ->
                    log("RequestSkuDetailsTask.onFailure(), throwable=" + throwable)
                    // Any failure finishes the task with a RustoreError that wraps the throwable.
                    threadController.post { errorFinish(mapError(throwable)) }
                }
        }

        override fun doFinish(e: TaskEvent) {
        }
    }

    /**
     * Runs one ONE_STEP purchase of productId. On success it appends an InAppPurchase and
     * dispatches purchaseEvent. On failure it finishes with an RsError that startPurchaseTask
     * passes on to the caller.
     */
    private inner class PurchaseProductTask(private val productId: String): Task() {

        /**
         * Генерация уникального OrderId для каждой покупки.
         */
        val pendingOrderId: String = UUID.randomUUID().toString()

        override fun doStart() {
            log("PurchaseProductTask, purchaseProduct(), pendingOrderId=" + pendingOrderId)
            val productId = this.productId
            val pendingOrderId = this.pendingOrderId
            // Arguments are positional: the product id, the generated order id and a developer
            // payload carrying AppInfo.store in braces; the other slots are null.
            val productPurchaseParams = ProductPurchaseParams(
                ProductId(productId),  // productId
                null,
                OrderId(pendingOrderId),  // orderId
                // developerPayload || null
                DeveloperPayload("{store=" + AppInfo.store + "}"),
                null,
                null
            )

            RuStorePayClient.instance.getPurchaseInteractor()
                .purchase(
                    productPurchaseParams,
                    PreferredPurchaseType.ONE_STEP
                )
                .k { result: ProductPurchaseResult ->
                    onApiSuccessResponse2()
                    log("purchase().onSuccess(), result=" + result)
                    // Purchase ids that BillingModel.isDummyPurchase accepts are not stored, but
                    // the loaded flag, the event and done() still follow.
                    if (!BillingModel.isDummyPurchase(result.purchaseId.value)) {
                        val purchase = InAppPurchase()
                        purchase.store = "rustore_new"
                        // A missing orderId throws inside the success handler, before the purchase
                        // is added and before the task is finished.
                        purchase.orderId = (result.orderId
                            ?: throw IllegalStateException("Required value was null.")).value
                        purchase.productId = result.productId.value
                        purchase.purchaseToken = result.purchaseId.value
                        purchase.purchaseState = -1
                        val analytics = Analytics
                        analytics.logEvent("new_rustore_purchased", null)
                        // The extra analytics event is logged only when the app's store is
                        // StoreType.PLAY_STORE.
                        if (AppInfo.store == StoreType.PLAY_STORE) {
                            analytics.logEvent("play_rustore_purchased", null)
                        }
                        purchases.add(purchase)
                    }
                    // These two steps run on the SDK callback thread; only done() is posted to the
                    // task's thread controller.
                    setPurchasesLoaded(true)
                    purchaseEvent.dispatch()
                    threadController.post { done() }
                }.j { throwable: Throwable ->
                    /**
                     * Создание кастомной ошибки
                     */
                    if (throwable is RuStorePaymentException.ProductPurchaseCancelled) {
                        log("Payment cancelled")

                        // A user cancellation becomes an RsError with code "cancelled" and the
                        // exception's localized message.
                        val error = RsError("cancelled", (throwable as RuStorePaymentException.ProductPurchaseCancelled).localizedMessage)
                        threadController.post { errorFinish(error) }
                    } else {
                        log("RequestSkuDetailsTask.onFailure(), throwable=" + (if ((throwable.cause != null && throwable.cause!!.localizedMessage != null)) throwable.cause!!.localizedMessage else throwable.localizedMessage))

                        // Other failures also use the code "cancelled". The message comes from the
                        // cause when it has a localized message, otherwise from the throwable
                        // itself, which may be null. Example: a wrapper whose cause reports
                        // "timeout" yields "timeout".
                        val error = RsError("cancelled", if ((throwable.cause != null && throwable.cause!!.localizedMessage != null)
                        ) throwable.cause!!.localizedMessage
                        else throwable.localizedMessage)
                        threadController.post { errorFinish(error) }
                    }
                }
        }

    }

    /**
     * Fetches every purchase, starts confirmation for PAID ones, keeps confirmed products plus
     * active or paused subscriptions, and then replaces the shared list and dispatches
     * purchaseEvent.
     */
    inner class RequestPurchasesTask : Task() {
        override fun doStart() {
            RuStorePayClient.instance.getPurchaseInteractor().getPurchases()
                .k { purchases: List<Purchase> ->
                    val activePurchases: MutableList<Purchase> = ArrayList<Purchase>()
                    setPurchasesRequested(true)
                    for (purchase in purchases) {
                        log("purchases, id=" + purchase.purchaseId + ", amountLabel=" + purchase.amountLabel)
                        if (purchase.status == ProductPurchaseStatus.PAID) {
                            // A PAID purchase is sent to confirmTwoStepPurchase through its own
                            // ConfirmPurchaseTask. Since PAID is not among the kept statuses, it
                            // is left out of this load, and the reload started after confirmation
                            // can pick it up.
                            ConfirmPurchaseTask(purchase.purchaseId).start()
                        }

                        // Check purchase status
                        if ((purchase.status == ProductPurchaseStatus.CONFIRMED)
                            || (purchase.status == SubscriptionPurchaseStatus.ACTIVE)
                            || (purchase.status == SubscriptionPurchaseStatus.PAUSED)
                        ) {
                            if ((purchase is ProductPurchase)) {
                                // A product whose id contains "test" anywhere, such as
                                // "premium_test", is skipped; subscriptions are not filtered this
                                // way.
                                if ((purchase as ProductPurchase).productId.value.contains("test")) continue
                            }
                            if (BillingModel.isDummyPurchase(purchase.purchaseId.value)) continue
                            activePurchases.add(purchase)
                        }
                    }
                    // Clearing and refilling happen in one posted block, so code on the
                    // controller's thread never sees the list half rebuilt.
                    threadController.post {
                        this@RuStoreBillingManager.purchases.clear()
                        for (purchase in activePurchases) {
                            val pp = InAppPurchase()
                            pp.store = "rustore_new"
                            pp.orderId = (purchase.orderId
                                ?: throw IllegalStateException("Required value was null.")).value
                            // The product id comes from the concrete purchase subtype; any other
                            // Purchase type gets an empty string.
                            pp.productId = (if (purchase is ProductPurchase) (purchase as ProductPurchase).productId.value
                            else (if (purchase is SubscriptionPurchase) (purchase as SubscriptionPurchase).productId.value else ""))
                            pp.purchaseToken = purchase.purchaseId.value
                            pp.purchaseState = -1
                            this@RuStoreBillingManager.purchases.add(pp)
                        }
                        setPurchasesLoaded(true)
                        purchaseEvent.dispatch()
                        done()
                    }

                    onApiSuccessResponse2()

                }.j { throwable: Throwable ->
                    threadController.post { errorFinish(mapError(throwable)) }
                }
        }

    }

    /**
     * Confirms one two-step purchase. On success it reloads the purchase list without a completion
     * callback, so the shared list and purchaseEvent reflect the new status.
     */
    private inner class ConfirmPurchaseTask(private val purchaseId: PurchaseId) : Task() {
        override fun doStart() {
            // Calling the confirmTwoStepPurchase confirmation method
            log("confirmTwoStepPurchase()")
            RuStorePayClient.instance.getPurchaseInteractor()
                .confirmTwoStepPurchase(
                    purchaseId,  // identifier of completed purchase
                    null
                )
                .k { void: Unit ->
                    // Processing a successful completion request
                    log("confirmTwoStepPurchase() SUCCESS")
                    threadController.post {
                        // The reload is started before this task reports done, and its outcome is
                        // not tied to this task's result.
                        requestPurchases(false, null)
                        done()
                    }
                }.j { throwable: Throwable ->
                    // Handling an error completing the request
                    threadController.post { errorFinish(mapError(throwable)) }
                }
        }
    }

    /**
     * The message passed alongside the throwable is its localizedMessage and may be null.
     */
    private fun mapError(throwable: Throwable): RustoreError {
        return RustoreError(throwable, throwable.localizedMessage);
    }

    private fun onApiSuccessResponse2() {
        log("onApiSuccessResponse()")
    }

    fun setSkuDetailsLoaded(skuDetailsLoaded: Boolean) {
        this.skuDetailsLoaded = skuDetailsLoaded
    }

    fun setPurchasesRequested(purchasesRequested: Boolean) {
        this.purchasesRequested = purchasesRequested
    }

    override fun isPurchasesLoaded(): Boolean {
        return purchasesLoaded
    }

    fun setPurchasesLoaded(purchasesLoaded: Boolean) {
        this.purchasesLoaded = purchasesLoaded
    }

    /**
     * errorCallback runs only when the task finishes with an error; a successful purchase is
     * announced through purchaseEvent instead.
     */
    private fun startPurchaseTask(productId: String, errorCallback: (RsError) -> Unit) {
        val purchaseProductTask = PurchaseProductTask(productId)
        purchaseProductTask.onFinishCallbackFun = {
            val error = purchaseProductTask.error
            if (error != null) {
                errorCallback(error)
            }
        }
        purchaseProductTask.start()
    }

    /**
     * запрос покупок для восстановления покупок
     *
     * @param onComplete           событие готовности покупок
     */
    private fun requestPurchases(async: Boolean, onComplete: ((RequestPurchasesTask) -> Unit)?) {
        log("RustoreBillingManager.requestPurchases()")
        val task = RequestPurchasesTask()
        // onComplete receives the task itself so the caller can read task.error; with a null
        // onComplete the task still runs and updates the shared list.
        task.onFinishCallbackFun = {
            onComplete?.invoke(task)
        }
        task.start()
    }

    companion object {

        /**
         * Private to this class, so only code here can switch purchase between the checked path
         * and starting the task directly.
         */
        private var useDirectPurchase = true
    }
}
