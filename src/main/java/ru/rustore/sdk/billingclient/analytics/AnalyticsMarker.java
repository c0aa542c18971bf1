/*
 * Declares an empty final class in the analytics package, with no members.
 */
package ru.rustore.sdk.billingclient.analytics;

public final class AnalyticsMarker {
}
