package rs.lib;

import android.content.Context;

import rs.core.AppContext;

/**
 * The library's view of the app environment; the context is the one that {@link AppContext} holds.
 */
public final class LibEnvironment {
    private static final LibEnvironment instance = new LibEnvironment();

    public static LibEnvironment getInstance() {
        return instance;
    }

    public Context getContext() {
        return AppContext.getContext();
    }
}
