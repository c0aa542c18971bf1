// Stand-in for the old store billing client SDK's internal dependency container; not served by any registry.
// Only the lazily built parts that the billingclient files read.
package ru.rustore.sdk.billingclient.di;

import kotlin.Lazy;
import kotlin.LazyKt;

import ru.rustore.sdk.billingclient.mapping.ConfigStore;
import ru.rustore.sdk.billingclient.mapping.EnvironmentMode;
import ru.rustore.sdk.billingclient.mapping.ServerConfig;
import ru.rustore.sdk.billingclient.mapping.SessionProvider;
import ru.rustore.sdk.billingclient.sandbox.SandboxSettings;

public final class DependencyContainer {
    public static final Lazy<DependencyContainer> instance = LazyKt.lazy(DependencyContainer::new);

    public final Lazy<SandboxSettings> sandboxSettings = LazyKt.lazy(SandboxSettings::new);
    public final Lazy<ServerConfig> serverConfig = LazyKt.lazy(ServerConfig::new);
    public final Lazy<EnvironmentMode> environmentMode = LazyKt.lazy(EnvironmentMode::new);
    public final Lazy<SessionProvider> sessionProvider = LazyKt.lazy(SessionProvider::new);
    public final Lazy<ConfigStore> configStore = LazyKt.lazy(ConfigStore::new);
}
