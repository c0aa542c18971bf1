package yo.lib.mp.model.license

import rs.core.event.ObservableValue
import rs.core.event.Signal
import yo.lib.mp.model.billing.BillingModel

/** Whether the user has paid: free until an applied billing model holds a purchase. */
class LicenseManager(private val billingModel: BillingModel) {
    var isFree: Boolean = true
        private set

    /** On Play builds, RuStore purchases are checked too (the billing controller's combined mode). */
    var toCheckRustorePurchasesInPlay: Boolean = false

    /** The currency of the Play store prices, once known. */
    val playCurrency = ObservableValue<String?>(null)

    /** Dispatched when the user's country of origin changes. */
    val onUserOriginChange = Signal()

    init {
        billingModel.onChange.addListener { -> isFree = billingModel.purchase == null }
    }

    /** Play billing is taken as blocked when the Play prices are in roubles. */
    fun isPlayBillingBlockedEstimation(): Boolean = playCurrency.value == "RUB"
}
