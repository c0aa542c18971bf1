// Stand-in for the old store billing client SDK's internal data source (BillingDataSource); not served by any registry. Type only.
package ru.rustore.sdk.billingclient.datasource;

public final class BillingDataSource {
}
