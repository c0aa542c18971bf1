/*
 * Checks that the mapper picks the unauthorized product type from the first product in a list, and
 * how it handles a missing type and an empty list.
 */
package ru.rustore.sdk.billingclient.mapping

import com.sdkit.paylib.paylibpayment.api.network.entity.products.Product
import com.sdkit.paylib.paylibpayment.api.network.entity.products.ProductType
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.rustore.sdk.billingclient.datasource.ProductDataSource
import ru.rustore.sdk.billingclient.impl.domain.model.UnauthorizedProductType

class ProductTypeMapperTest {
    private val mapper = ProductTypeMapper(ProductDataHolder(ProductDataSource(), ProductTypeMapping()))

    @Test
    fun mapsTheFirstProductsType() {
        assertEquals(UnauthorizedProductType.NON_CONSUMABLE, mapper(listOf(Product(ProductType.NON_CONSUMABLE))))
        assertEquals(UnauthorizedProductType.CONSUMABLE, mapper(listOf(Product(ProductType.CONSUMABLE))))
        assertEquals(UnauthorizedProductType.APPLICATION, mapper(listOf(Product(ProductType.APPLICATION))))
        // Only the first product counts. A subscription followed by a consumable maps to
        // SUBSCRIPTION.
        assertEquals(
            UnauthorizedProductType.SUBSCRIPTION,
            mapper(listOf(Product(ProductType.SUBSCRIPTION), Product(ProductType.CONSUMABLE))),
        )
    }

    @Test
    fun missingTypeIsUnknown() {
        // A product with a null type maps to UNKNOWN rather than failing.
        assertEquals(UnauthorizedProductType.UNKNOWN, mapper(listOf(Product(null))))
    }

    @Test(expected = NoSuchElementException::class)
    fun emptyListThrows() {
        // An empty list has no first product, and the call is expected to throw
        // NoSuchElementException.
        mapper(emptyList())
    }
}
