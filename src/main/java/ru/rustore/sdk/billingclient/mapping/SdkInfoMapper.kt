/*
 * Builds an SdkInfo whose type string is the name of the core configuration chosen for the
 * holder's settings.
 */
package ru.rustore.sdk.billingclient.mapping

import ru.rustore.sdk.billingclient.datasource.SdkNameDataSource
import ru.rustore.sdk.billingclient.datasource.SdkVersionDataSource
import ru.rustore.sdk.billingclient.datasource.SettingsHolder
import ru.rustore.sdk.billingclient.model.SdkInfo
import ru.rustore.sdk.core.config.SdkConfigRegistry

class SdkInfoMapper(
    sdkNameDataSource: SdkNameDataSource,
    private val sdkTypeDataSource: SettingsHolder,
    sdkVersionDataSource: SdkVersionDataSource,
) {
    /**
     * Reads the holder's settings on every call instead of keeping them from construction.
     */
    fun createSdkInfo(): SdkInfo {
        // The SDK type is read from the core configuration built from the holder's settings.
        val sdkType = SdkConfigRegistry.current(sdkTypeDataSource.settings).sdkConfiguration.name()
        // Only the configuration name goes into SdkInfo.
        return SdkInfo(sdkType)
    }
}
