package ru.rustore.sdk.billingclient.dispatchers;

import kotlinx.coroutines.J;

/**
 * Supplies the coroutine dispatcher; each implementation decides which one.
 */
public interface DispatcherProvider {
    J getDispatcher();
}
