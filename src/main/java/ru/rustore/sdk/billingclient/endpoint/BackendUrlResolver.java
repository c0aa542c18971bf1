/*
 * Resolves the payment backend base URL from the current environment mode. One mode takes the URL
 * from the stored config entry and the other takes it from the current session's endpoint
 * settings. A fixed default is used when neither yields a URL. The container and its dependencies
 * are looked up again on each call.
 */
package ru.rustore.sdk.billingclient.endpoint;

import com.sdkit.paylib.paylibpayment.api.config.BackendUrlProvider;
import com.sdkit.paylib.paylibpayment.api.domain.entity.PaylibContext;

import kotlin.NoWhenBranchMatchedException;

import ru.rustore.sdk.billingclient.datasource.SessionHolder;
import ru.rustore.sdk.billingclient.di.DependencyContainer;
import ru.rustore.sdk.billingclient.mapping.ServerConfig;
import ru.rustore.sdk.billingclient.model.ConfigEntry;
import ru.rustore.sdk.billingclient.model.EndpointSettings;

public final class BackendUrlResolver implements BackendUrlProvider {
    public final ServerConfig fallbackConfig = DependencyContainer.instance.getValue().serverConfig.getValue();

    @Override
    public final String baseUrl(PaylibContext paylibContext) {
        // Delegates to the interface's default implementation, passing this resolver together with
        // the context.
        return BackendUrlProvider.DefaultImpls.baseUrl(this, paylibContext);
    }

    @Override
    public final String getBaseUrl() {
        kotlin.Lazy<DependencyContainer> containerLazy = DependencyContainer.instance;
        // Only ordinals 0 and 1 are handled; any other environment type throws
        // NoWhenBranchMatchedException.
        int ordinal = containerLazy.getValue().environmentMode.getValue().getType().ordinal();
        String baseUrl;
        if (ordinal != 0) {
            if (ordinal != 1) {
                throw new NoWhenBranchMatchedException();
            }
            SessionHolder sessionHolder = containerLazy.getValue().sessionProvider.getValue().sessionHolder;
            EndpointSettings session;
            // Reads the session under the holder's lock, the same lock setSession writes under, so
            // a session set concurrently is seen whole.
            synchronized (sessionHolder) {
                session = sessionHolder.session;
            }
            if (session != null) {
                baseUrl = session.baseUrl;
            } else {
                baseUrl = null;
            }
        } else {
            // Ordinal 0 uses the stored config entry; a missing entry leaves the URL null, which
            // falls through to the default.
            ConfigEntry config = containerLazy.getValue().configStore.getValue().getConfig();
            if (config != null) {
                baseUrl = config.baseUrl;
            } else {
                baseUrl = null;
            }
        }
        // default endpoint when the current environment supplies none
        if (baseUrl == null) {
            baseUrl = "https://smartpay.ecom.sberbank.ru:8443/rustore/mobile/";
        }
        return baseUrl;
    }
}
