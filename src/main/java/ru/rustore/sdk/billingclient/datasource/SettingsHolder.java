/*
 * Wraps a map of settings that is passed in at construction.
 */
package ru.rustore.sdk.billingclient.datasource;

import java.util.Map;

public final class SettingsHolder {

    public final Map settings;

    public SettingsHolder(Map settings) {
        this.settings = settings;
    }
}
