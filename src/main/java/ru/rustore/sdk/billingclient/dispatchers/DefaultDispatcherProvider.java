package ru.rustore.sdk.billingclient.dispatchers;

import kotlinx.coroutines.J;
import kotlinx.coroutines.b0;

public final class DefaultDispatcherProvider implements DispatcherProvider {
    
    @Override
    public final J getDispatcher() {
        // Returns whatever b0.b() yields, fetched again on every call.
        return b0.b();
    }
}
