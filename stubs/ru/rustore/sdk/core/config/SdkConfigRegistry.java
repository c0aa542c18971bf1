// Stand-in for the old store SDK core's config registry; not served by any registry.
// current(settings) answers the configuration named by the settings' "sdkType" entry, "DEFAULT" without one.
package ru.rustore.sdk.core.config;

import java.util.Map;

public final class SdkConfigRegistry {
    public static final class SdkConfig {
        public final SdkConfiguration sdkConfiguration;

        SdkConfig(SdkConfiguration sdkConfiguration) {
            this.sdkConfiguration = sdkConfiguration;
        }
    }

    public static final class SdkConfiguration {
        private final String name;

        SdkConfiguration(String name) {
            this.name = name;
        }

        public String name() {
            return name;
        }
    }

    public static SdkConfig current(Map<?, ?> settings) {
        Object type = settings.get("sdkType");
        return new SdkConfig(new SdkConfiguration(type != null ? type.toString() : "DEFAULT"));
    }
}
