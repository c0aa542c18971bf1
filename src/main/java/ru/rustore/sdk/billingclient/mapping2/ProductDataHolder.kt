package ru.rustore.sdk.billingclient.mapping2

import ru.rustore.sdk.billingclient.datasource.ProductDataSource
import ru.rustore.sdk.billingclient.mapping.ProductTypeMapping

/**
 * Pairs a product data source with its type mapping; neither can be reassigned.
 */
class ProductDataHolder(
    val dataSource: ProductDataSource,
    val mapper: ProductTypeMapping
)
