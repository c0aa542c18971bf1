// Stand-in for the payment library's (paylib) native UI theme; not served by any registry. Type only.
package com.sdkit.paylib.paylibnative.api.entity

class PaylibNativeTheme
