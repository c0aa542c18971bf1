package yo.host.billing

import rs.lib.mp.billing.SkuDetails
import ru.rustore.sdk.pay.model.Product

/** The SKU details of a RuStore product; RuStore products have no introductory price. */
class RuStoreSkuDetails(val product: Product) : SkuDetails(product.productId.value, null)
