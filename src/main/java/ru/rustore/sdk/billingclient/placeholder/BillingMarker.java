package ru.rustore.sdk.billingclient.placeholder;

/**
 * Has no fields or methods; only the type itself exists.
 */
public final class BillingMarker {
}
