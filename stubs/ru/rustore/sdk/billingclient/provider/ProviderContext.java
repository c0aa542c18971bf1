// Stand-in for the old store billing client SDK's internal provider context; not served by any registry. Type only.
package ru.rustore.sdk.billingclient.provider;

public final class ProviderContext {
}
