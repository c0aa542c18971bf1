package yo.lib.mp.model

import rs.lib.mp.billing.BillingServiceFactory
import yo.lib.mp.model.billing.BillingModel
import yo.lib.mp.model.license.LicenseManager

/** The app-wide model. */
object YoModel {
    val billingModel = BillingModel()

    val licenseManager = LicenseManager(billingModel)

    val remoteConfig = RemoteConfig()

    /** Makes the billing services by id; set by the host before billing starts. */
    var billingServiceFactory: BillingServiceFactory? = null
}
