// Stand-in for the old store billing client SDK's internal stored config entry; not served by any registry.
package ru.rustore.sdk.billingclient.model;

public final class ConfigEntry {
    public final String baseUrl;

    public ConfigEntry(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
