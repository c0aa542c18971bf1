/*
 * Pairs a ProductDataSource with the ProductTypeMapping used alongside it.
 */
package ru.rustore.sdk.billingclient.mapping

import ru.rustore.sdk.billingclient.datasource.ProductDataSource

class ProductDataHolder(
    val dataSource: ProductDataSource,
    val mapper: ProductTypeMapping
)
