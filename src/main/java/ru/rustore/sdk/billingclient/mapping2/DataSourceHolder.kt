package ru.rustore.sdk.billingclient.mapping2

import ru.rustore.sdk.billingclient.datasource.BillingDataSource

/**
 * Holds one BillingDataSource; the reference cannot be reassigned after construction.
 */
class DataSourceHolder(val dataSource: BillingDataSource)
