package ru.rustore.sdk.billingclient.dispatchers;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class DefaultDispatcherProvider implements DispatcherProvider {
    
    @Override
    public final CoroutineDispatcher getDispatcher() {
        // Returns the IO dispatcher, fetched again on every call.
        return Dispatchers.getIO();
    }
}
