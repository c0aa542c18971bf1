// Stand-in for the old store billing client SDK's internal session provider; not served by any registry.
package ru.rustore.sdk.billingclient.mapping;

import ru.rustore.sdk.billingclient.datasource.SessionHolder;

public final class SessionProvider {
    public final SessionHolder sessionHolder = new SessionHolder();
}
