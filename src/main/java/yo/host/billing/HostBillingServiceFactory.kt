package yo.host.billing

import rs.lib.android.billing.BillingManagerService
import rs.lib.mp.billing.BillingService
import rs.lib.mp.billing.BillingServiceFactory

/** The billing services of the app: the RuStore pay SDK as "rustore_new", stand-ins for the others. */
class HostBillingServiceFactory : BillingServiceFactory {
    override fun createBillingService(id: String): BillingService {
        if (id == "rustore_new") return BillingManagerService(RuStoreBillingManager())
        return UnpaidBillingService(id)
    }
}
