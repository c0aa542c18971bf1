/*
 * Chooses which billing service the app uses, keeps the billing model's purchase in step with it,
 * and requests purchases and product details. Services are created on demand by id and cached, so
 * each id maps to one instance. start() attaches the selected or preferred service, registers
 * onPurchasesUpdated, requests data once the service is ready and then listens for currency and
 * user-origin changes, which may swap the attached service. When RuStore purchases are checked in
 * Play, the play, rustore and rustore_new services are queried together and their purchases
 * merged. Most members read service, so attach must run first.
 */
package yo.lib.mp.model.billing

import rs.core.MpLogger
import rs.core.event.Signal
import rs.core.net.NetworkMonitor
import rs.core.p
import rs.core.severe
import rs.core.service.CrashReporter
import rs.core.system.SystemUtil
import rs.core.task.CompositeTask
import rs.core.task.Task
import rs.lib.mp.billing.BillingContext
import rs.lib.mp.billing.BillingService
import rs.lib.mp.billing.Purchase
import yo.core.AppBuild
import yo.core.Store
import yo.lib.mp.model.YoModel

class BillingController {
    private var _service: BillingService? = null
    val onStart = Signal()
    /**
     * Dispatches onStart only when the value changes; start() sets it last, so listeners find a
     * service already attached.
     */
    var isStarted: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            onStart.dispatch()
        }

    /**
     * Cache filled by requestService; entries are never removed, so a detached service keeps its
     * instance for later reuse.
     */
    private var serviceMap: MutableMap<String, BillingService> = LinkedHashMap()

    val model: BillingModel
        get() = YoModel.billingModel

    val service: BillingService
        get() = checkNotNull(_service)

    /**
     * Recomputes model.purchase, then the introductory-offer flag, applies the model and marks
     * purchases as updated.
     */
    private val onPurchasesUpdated: () -> Unit = {
        if (YoModel.licenseManager.toCheckRustorePurchasesInPlay) {
            check(AppBuild.store == Store.PLAY_STORE || MpLogger.rd) { "Check failed." }

            val playService = requestService("play")
            val rustoreService = requestService("rustore")
            val rustoreNewService = requestService("rustore_new")
            val playPurchase = findPurchase(playService.getPurchases())
            val rustorePurchase = findPurchase(rustoreService.getPurchases())
            val rustoreNewPurchase = findPurchase(rustoreNewService.getPurchases())
            // RuStore purchases take precedence: if both the rustore and play services hold a
            // matching purchase, the rustore one is used.
            val purchase = rustorePurchase ?: rustoreNewPurchase ?: playPurchase
            if (purchase != null) {
                model.purchase = purchase
            } else if (playService.arePurchasesLoaded() && rustoreService.arePurchasesLoaded() && rustoreNewService.arePurchasesLoaded()) {
                model.purchase = null
            }
        } else if (AppBuild.store == Store.RUSTORE) {
            val rustoreService = requestService("rustore")
            check(service == rustoreService) { "Check failed." }

            val rustoreNewService = requestService("rustore_new")
            val rustorePurchase = findPurchase(rustoreService.getPurchases())
            val rustoreNewPurchase = findPurchase(rustoreNewService.getPurchases())
            val purchase = rustorePurchase ?: rustoreNewPurchase
            if (purchase != null) {
                model.purchase = purchase
            } else if (rustoreService.arePurchasesLoaded() && rustoreNewService.arePurchasesLoaded()) {
                model.purchase = null
            }
        } else {
            model.purchase = findPurchase(service.getPurchases())
        }
        var yearlySku: String? = null
        for (sku in ArrayList(service.getSkuDetails())) {
            if (sku.getSku() == YoModel.billingModel.yearlySku) {
                yearlySku = sku.getIntroductoryPrice()
                break
            }
        }
        model.hasUserTriedIntroductorySubscription =
            (yearlySku == null || yearlySku == "") && !MpLogger.rd
        model.apply()
        model.werePurchasesUpdated = true
    }

    fun attach(serviceId: String) {
        // The service is resolved before detaching, and _service is set before collectProductIds,
        // which reads service.getId().
        val service = requestService(serviceId)
        if (isServiceAttached()) detach()
        this._service = service
        val skuList = collectProductIds()
        service.setProductIds(skuList)
        // Starts as true only if the new service already holds its purchases.
        model.werePurchasesUpdated = service.arePurchasesLoaded()
        // In the combined Play and RuStore mode the listener is added by start() to all three
        // services instead.
        if (!YoModel.licenseManager.toCheckRustorePurchasesInPlay) {
            service.getOnPurchasesUpdated().addListener(onPurchasesUpdated)
        }
    }

    private fun detach() {
        if (!YoModel.licenseManager.toCheckRustorePurchasesInPlay) {
            service.getOnPurchasesUpdated().removeListener(onPurchasesUpdated)
        }
        // Resets the purchase state and applies it, so the model shows no purchase until the next
        // service reports.
        model.purchase = null
        model.hasUserTriedIntroductorySubscription = false
        model.werePurchasesUpdated = false
        model.apply()
        this._service = null
    }

    fun isServiceAttached(): Boolean {
        return this._service != null
    }

    fun requestPurchases(billingContext: BillingContext?, isUpdateRequired: kotlin.Boolean) {
        // Does nothing while offline.
        if (!NetworkMonitor.isConnected()) return
        if (YoModel.licenseManager.toCheckRustorePurchasesInPlay) {
            // && binds tighter than ||: a Play Store build passes, and otherwise only rd builds
            // that are not RuStore builds.
            check(AppBuild.store == Store.PLAY_STORE || MpLogger.rd && AppBuild.store != Store.RUSTORE) { "Check failed." }

            val playService = requestService("play")
            val rustoreService = requestService("rustore")
            val rustoreNewService = requestService("rustore_new")
            playService.requestPurchases(billingContext, isUpdateRequired)
            // The RuStore services are queried only after rustore is ready, and only when an
            // update is required or awaitReady reports false.
            rustoreService.awaitReady { isFinished ->
                if (isUpdateRequired || !isFinished) {
                    rustoreService.requestPurchases(billingContext, isUpdateRequired)
                    rustoreNewService.requestPurchases(billingContext, isUpdateRequired)
                }
            }
            return
        }
        service.awaitReady { isFinished ->
            service.requestPurchases(billingContext, isUpdateRequired || !isFinished) { _, error ->
                if (error != null) {
                    severe("Purchases load error: " + error.getDetails())
                }
            }
            // A rustore service also queries rustore_new, whose purchases onPurchasesUpdated
            // merges in the RuStore build branch.
            if (service.getId() == "rustore") {
                val rustoreNewService = requestService("rustore_new")
                rustoreNewService.requestPurchases(
                    billingContext,
                    isUpdateRequired || !isFinished
                ) { _, error ->
                    if (error != null) {
                        severe("Purchases load error: " + error.getDetails())
                    }
                }
            }
        }
    }

    /**
     * Passes the SKU details task to [callback]; when RuStore purchases are checked in Play,
     * it is a composite of the Play and RuStore tasks.
     */
    fun requestSkuDetailsTask(isUpdate: Boolean, callback: (task: Task) -> Unit) {
        // The task is handed over unstarted. Here callback runs at once; in the combined mode it
        // runs later from the rustore ready callback, and the composite may hold only the Play
        // task.
        if (!YoModel.licenseManager.toCheckRustorePurchasesInPlay) {
            val task = service.createSkuDetailsTask(isUpdate)
            callback(task)
            return
        }

        val parallel = CompositeTask()
        val playService = requestService("play")
        val rustoreService = requestService("rustore")
        playService.setProductIds(collectProductIds())
        val detailsTaskPlay = playService.createSkuDetailsTask(isUpdate)
        parallel.add(detailsTaskPlay)
        rustoreService.awaitReady { isFinished ->
            if (isUpdate || !isFinished) {
                rustoreService.setProductIds(collectProductIds())
                val detailsTaskRustore = rustoreService.createSkuDetailsTask(isUpdate)
                parallel.add(detailsTaskRustore)
            }
            callback(parallel)
        }
    }

    fun openSubscriptionPage(subscription: Purchase) {
        // Throws if the service has no subscription URL for the SKU.
        val url = checkNotNull(service.getSubscriptionUrl(subscription.getSku()))
        SystemUtil.openUrl(url)
    }

    fun start() {
        // An explicitly selected service id wins over the preferred one.
        val serviceId = model.selectedServiceId ?: findPreferredServiceId()
        attach(serviceId)

        if (YoModel.licenseManager.toCheckRustorePurchasesInPlay) {
            requestService("play").getOnPurchasesUpdated().addListener(onPurchasesUpdated)
            requestService("rustore").getOnPurchasesUpdated().addListener(onPurchasesUpdated)
            requestService("rustore_new").getOnPurchasesUpdated().addListener(onPurchasesUpdated)
        } else {
            // rustore_new is not the attached service here, so its purchase updates need their own
            // listener.
            if (AppBuild.isRustorePreferred()) {
                requestService("rustore_new").getOnPurchasesUpdated().addListener(onPurchasesUpdated)
            }
        }

        // When awaitReady reports false, data goes through requestPurchases and
        // requestSkuDetailsTask; otherwise a Play Store build still loads purchases and SKU
        // details from the play service directly.
        service.awaitReady { result ->
            if (!result) {
                requestPurchases(null, false)
                requestSkuDetailsTask(false) { task -> task.start() }
            } else if (AppBuild.store == Store.PLAY_STORE) {
                val playService = requestService("play")
                playService.requestPurchases(null, false)
                playService.setProductIds(collectProductIds())
                playService.createSkuDetailsTask(false).start()
            }
        }
        YoModel.licenseManager.playCurrency.addListener(this::onPlayCurrencyRubChange)
        YoModel.licenseManager.onUserOriginChange.addListener(this::onUserOriginChange)

        isStarted = true
    }

    private fun requestService(serviceId: String): BillingService {
        var service = serviceMap[serviceId]
        if (service == null) {
            // Throws if no billing service factory is set.
            service = checkNotNull(YoModel.billingServiceFactory).createBillingService(serviceId)
            serviceMap[serviceId] = service
        }
        return service
    }

    internal fun onPlayCurrencyRubChange(value: String?) {
        rs.core.p("onPlayCurrencyRubChange(), value=$value, ${"preferred serviceId=${findPreferredServiceId()}"}")
        updateService()
    }

    internal fun onUserOriginChange() {
        updateService()
    }

    private fun updateService() {
        // A service chosen explicitly is never replaced here.
        if (model.selectedServiceId != null) return
        val preferredServiceId = findPreferredServiceId()
        // Swaps only when the preference differs, so repeated change events cause no reattach.
        if (service.getId() != preferredServiceId) {
            detach()
            attach(preferredServiceId)
        }
    }

    /**
     * Preferred billing service.
     */
    private fun findPreferredServiceId(): String {
        // Example: a Play build where Play billing is estimated as blocked and RuStore is
        // available gets rustore; a Huawei build that does not prefer RuStore gets huawei.
        return if (AppBuild.store == Store.PLAY_STORE || AppBuild.store == Store.BETA) {
            if (YoModel.licenseManager.isPlayBillingBlockedEstimation() && AppBuild.isRustoreAvailable()) "rustore" else "play"
        } else if (AppBuild.isRustorePreferred()) {
            "rustore"
        } else if (AppBuild.store == Store.HUAWEI) {
            "huawei"
        } else {
            "play"
        }
    }

    /**
     * Collects the product ids to request from the billing service.
     */
    private fun collectProductIds(): ArrayList<String> {
        val result = ArrayList<String>()
        // A null from remote config falls back to a default id, while an empty string leaves the
        // product out; the yearly and sale ids follow the same rule.
        var productId: String = YoModel.remoteConfig.getString("month_sku") ?: "unlimited_monthly"
        if (productId != "") result.add(productId)
        var yearSku: String? = YoModel.remoteConfig.getString("year_sku")
        // rd builds on RuStore or APPBAZAR replace the yearly id with a test id.
        if (AppBuild.store == Store.RUSTORE && MpLogger.rd) {
            yearSku = "test_day_2"
        }
        if (AppBuild.store == Store.APPBAZAR && MpLogger.rd) {
            yearSku = "test_day_16"
        }
        if (yearSku == null) {
            CrashReporter.recordException(IllegalStateException("yearSku is null"))
            yearSku = "unlimited_yearly"
        }
        if (yearSku != "") {
            result.add(yearSku)
        }

        // Reads service, so a service must be attached. Example: a Play build on the play service
        // with all three remote keys null yields unlimited_monthly, unlimited_yearly,
        // yearly_40_off and reports the missing yearly id.
        if (AppBuild.store == Store.RUSTORE || service.getId() == "rustore" || service.getId() == "rustore_new") {
            result.add(model.getLifetimeSku())
        }
        productId = YoModel.remoteConfig.getString("sale_year_sku") ?: "yearly_40_off"
        if (productId != "") result.add(productId)
        if (AppBuild.store == Store.HUAWEI) {
            result.add("one_year_40_off")
        }
        return result
    }

    private fun findPurchase(purchases: List<Purchase>): Purchase? {
        var result: Purchase? = null
        // No break, so when several purchases match, the last one in the list is returned; &&
        // binds tighter than ||, so the store condition limits only unlimited_lifetime.
        for (purchase in purchases) {
            val sku = purchase.getSku()
            if (sku.contains("monthly")
                || sku.contains("yearly")
                || sku == "unlimited_lifetime" && (AppBuild.store == Store.PLAY_STORE || AppBuild.store == Store.RUSTORE)
                || sku == "test_inapp_40"
                || sku == "test_day_2"
                || sku == "test_day_16"
            ) {
                result = purchase
            }
        }
        return result
    }

    fun isDiscountStillGranted(): Boolean {
        // Only the first yearly_40_off product decides: a single offer means not granted,
        // otherwise granted when the first offer id is intro; with no such product the discount
        // counts as granted.
        for (purchase in service.getProductDetails()) {
            if (purchase.getProductId() != "yearly_40_off") continue
            val offers = purchase.getOffers()
            // Throws if the product has no offer list.
            checkNotNull(offers)
            if (offers.size == 1) return false
            val offer = offers[0]
            return offer.getOfferId() == "intro"
        }
        return true
    }
}
