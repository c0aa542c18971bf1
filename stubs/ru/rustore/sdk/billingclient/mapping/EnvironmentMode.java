// Stand-in for the old store billing client SDK's internal environment mode; not served by any registry.
// The type says where the backend URL comes from: the stored config (CONFIG, the start value) or the session.
package ru.rustore.sdk.billingclient.mapping;

public final class EnvironmentMode {
    public enum Type { CONFIG, SESSION }

    private Type type = Type.CONFIG;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
