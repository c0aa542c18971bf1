/*
 * Wraps one BillingDataSource so it can be passed around as a single value.
 */
package ru.rustore.sdk.billingclient.mapping

import ru.rustore.sdk.billingclient.datasource.BillingDataSource

class DataSourceHolder(val dataSource: BillingDataSource)
