/*
 * Holds the current endpoint settings, written under the holder's own lock so that readers
 * synchronizing on the holder see a complete value.
 */
package ru.rustore.sdk.billingclient.datasource;

import ru.rustore.sdk.billingclient.model.EndpointSettings;

public final class SessionHolder {

    public EndpointSettings session;

    public final void setSession(EndpointSettings endpointSettings) {
        synchronized (this) {
            this.session = endpointSettings;
        }
    }
}
