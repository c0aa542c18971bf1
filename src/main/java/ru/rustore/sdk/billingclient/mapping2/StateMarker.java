package ru.rustore.sdk.billingclient.mapping2;

/**
 * Has no fields or methods; only the type itself exists.
 */
public final class StateMarker {
}
