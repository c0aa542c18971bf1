// Stand-in for the old store billing client SDK's internal session endpoint settings; not served by any registry.
package ru.rustore.sdk.billingclient.model;

public final class EndpointSettings {
    public final String baseUrl;

    public EndpointSettings(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
