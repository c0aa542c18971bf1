/*
 * Adapts the SDK's sandbox settings into the payment library's config: sandbox mode follows those
 * settings, no theme is supplied and the theme icon is always used.
 */
package ru.rustore.sdk.billingclient.config;

import com.sdkit.paylib.paylibnative.api.entity.PaylibNativeTheme;
import com.sdkit.paylib.paylibsdk.client.domain.PaylibSdkConfig;

import ru.rustore.sdk.billingclient.di.DependencyContainer;
import ru.rustore.sdk.billingclient.provider.ProviderContext;
import ru.rustore.sdk.billingclient.sandbox.SandboxSettings;

public final class SdkConfigAdapter implements PaylibSdkConfig {
    public final SandboxSettings sandboxSettings;

    public SdkConfigAdapter(ProviderContext providerContext) {
        // Resolves the sandbox settings once, at construction, from the lazily created container;
        // isSandbox then reads that same object on every call.
        this.sandboxSettings = DependencyContainer.instance.getValue().sandboxSettings.getValue();
    }

    @Override
    public final boolean isSandbox() {
        return this.sandboxSettings.isEnabled();
    }

    @Override
    public final PaylibNativeTheme getTheme() {
        return null;
    }

    @Override
    public final boolean useThemeIcon() {
        return true;
    }
}
