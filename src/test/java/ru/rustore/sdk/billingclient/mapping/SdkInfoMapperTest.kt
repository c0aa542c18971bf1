/*
 * Checks that the SDK info takes its type from the "sdkType" entry in the settings map on each
 * call.
 */
package ru.rustore.sdk.billingclient.mapping

import org.junit.Assert.assertEquals
import org.junit.Test
import ru.rustore.sdk.billingclient.datasource.SdkNameDataSource
import ru.rustore.sdk.billingclient.datasource.SdkVersionDataSource
import ru.rustore.sdk.billingclient.datasource.SettingsHolder

class SdkInfoMapperTest {
    @Test
    fun sdkInfoCarriesTheConfigurationName() {
        val settings = HashMap<String, String>()
        val mapper = SdkInfoMapper(SdkNameDataSource(), SettingsHolder(settings), SdkVersionDataSource())

        settings["sdkType"] = "FLUTTER"
        // Changes to the map made after the mapper is built must show in the next createSdkInfo()
        // result.
        assertEquals("FLUTTER", mapper.createSdkInfo().type)
        // The registry is read again on each call.
        settings["sdkType"] = "UNITY"
        assertEquals("UNITY", mapper.createSdkInfo().type)
    }
}
