package rs.lib.mp.billing

/** Where a billing request comes from (a screen that may show the store's dialogs). */
interface BillingContext
