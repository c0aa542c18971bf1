// Stand-in for the old store billing client SDK's internal product type of the unauthorized flow; not served by any registry.
package ru.rustore.sdk.billingclient.impl.domain.model;

public enum UnauthorizedProductType { NON_CONSUMABLE, CONSUMABLE, SUBSCRIPTION, APPLICATION, UNKNOWN }
