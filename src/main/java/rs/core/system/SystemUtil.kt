package rs.core.system

import android.content.Intent
import android.net.Uri
import rs.core.AppContext

object SystemUtil {
    /** Opens [url] in the app that handles it (a browser or a store). */
    fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContext.context.startActivity(intent)
    }
}
