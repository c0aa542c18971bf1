/*
 * Turns a list of payment-library products into one UnauthorizedProductType, which is decided by
 * the list's first entry alone.
 */
package ru.rustore.sdk.billingclient.mapping

import com.sdkit.paylib.paylibpayment.api.network.entity.products.Product
import com.sdkit.paylib.paylibpayment.api.network.entity.products.ProductType

import ru.rustore.sdk.billingclient.impl.domain.model.UnauthorizedProductType

class ProductTypeMapper(private val parent: ProductDataHolder) : (List<Product>) -> UnauthorizedProductType {
    /**
     * The list must be non-empty, because first() throws NoSuchElementException on an empty list.
     */
    override fun invoke(products: List<Product>): UnauthorizedProductType {
        // Only the first product's type is taken; a missing type maps to UNKNOWN.
        return when(products.first().productType) {
            ProductType.NON_CONSUMABLE -> UnauthorizedProductType.NON_CONSUMABLE
            ProductType.CONSUMABLE -> UnauthorizedProductType.CONSUMABLE
            ProductType.SUBSCRIPTION -> UnauthorizedProductType.SUBSCRIPTION
            ProductType.APPLICATION -> UnauthorizedProductType.APPLICATION
            null -> UnauthorizedProductType.UNKNOWN
        }
    }

}
