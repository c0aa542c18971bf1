// Stand-in for the old store billing client SDK's internal server config; not served by any registry. Type only.
package ru.rustore.sdk.billingclient.mapping;

public final class ServerConfig {
}
