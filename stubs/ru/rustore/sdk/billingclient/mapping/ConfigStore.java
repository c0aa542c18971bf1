// Stand-in for the old store billing client SDK's internal config store; not served by any registry. Holds no config until one is set.
package ru.rustore.sdk.billingclient.mapping;

import ru.rustore.sdk.billingclient.model.ConfigEntry;

public final class ConfigStore {
    private ConfigEntry config;

    public ConfigEntry getConfig() {
        return config;
    }

    public void setConfig(ConfigEntry config) {
        this.config = config;
    }
}
