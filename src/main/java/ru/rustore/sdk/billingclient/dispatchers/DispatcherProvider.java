/*
 * Supplies a coroutine dispatcher for callers to run work on.
 */
package ru.rustore.sdk.billingclient.dispatchers;

import kotlinx.coroutines.CoroutineDispatcher;

public interface DispatcherProvider {
    CoroutineDispatcher getDispatcher();
}
