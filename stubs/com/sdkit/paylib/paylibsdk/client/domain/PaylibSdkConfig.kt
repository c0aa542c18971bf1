// Stand-in for the payment library's (paylib) SDK config interface; not served by any registry.
// Only the members that SdkConfigAdapter implements.
package com.sdkit.paylib.paylibsdk.client.domain

import com.sdkit.paylib.paylibnative.api.entity.PaylibNativeTheme

interface PaylibSdkConfig {
    fun isSandbox(): Boolean

    fun getTheme(): PaylibNativeTheme?

    fun useThemeIcon(): Boolean
}
