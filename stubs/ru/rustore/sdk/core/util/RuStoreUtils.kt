// Stand-in for the RuStore SDK install/authorization helpers (not served by any registry).
// "Installed" means the store app's package is on the device; the two openers start an Intent.
package ru.rustore.sdk.core.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object RuStoreUtils {
    const val RUSTORE_PACKAGE = "ru.vk.store"

    fun isRuStoreInstalled(context: Context): Boolean {
        return try {
            context.packageManager.getPackageInfo(RUSTORE_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /** Opens the store app, where the user signs in. */
    fun openRuStoreAuthorization(context: Context) {
        val intent = context.packageManager.getLaunchIntentForPackage(RUSTORE_PACKAGE) ?: return
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Opens the store's download page in a browser. */
    fun openRuStoreDownloadInstruction(context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.rustore.ru"))
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
