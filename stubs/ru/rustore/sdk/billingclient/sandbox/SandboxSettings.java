// Stand-in for the old store billing client SDK's internal sandbox settings; not served by any registry. The sandbox is off.
package ru.rustore.sdk.billingclient.sandbox;

public final class SandboxSettings {
    public boolean isEnabled() {
        return false;
    }
}
