/*
 * Declares an empty final class with no fields or methods.
 */
package ru.rustore.sdk.billingclient;

public final class BillingMarker {
}
