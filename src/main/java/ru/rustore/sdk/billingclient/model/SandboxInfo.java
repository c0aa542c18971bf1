/*
 * A value type wrapping a single sandbox-enabled flag, with equality, hashing and a readable
 * string all based on that flag.
 */
package ru.rustore.sdk.billingclient.model;

public final class SandboxInfo {
    
    public final boolean enabled;

    public SandboxInfo(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the same hash that an instance with that flag gives, e.g. hashEnabled(true) equals
     * new SandboxInfo(true).hashCode().
     */
    public static int hashEnabled(boolean value) {
        return Boolean.hashCode(value);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof SandboxInfo) {
            return this.enabled == ((SandboxInfo) obj).enabled;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.enabled);
    }

    @Override
    public final String toString() {
        return "SandboxInfo(enabled=" + this.enabled + ")";
    }
}
