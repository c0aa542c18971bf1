// Stand-in for the old store billing client SDK's internal SDK info model; not served by any registry.
package ru.rustore.sdk.billingclient.model;

public final class SdkInfo {
    public final String type;

    public SdkInfo(String type) {
        this.type = type;
    }
}
