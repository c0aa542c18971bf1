package yo.lib.mp.gl.view

import rs.core.p
import rs.lib.mp.gl.ui.Dialog

/** Stand-in for the app screen's UI factory: it makes the screen's dialogs (nothing is drawn). */
class YoUiFactory {
    val dialogs = YoDialogs()
}

/**
 * Stand-in for the app's dialog maker: it prints one line for each dialog and keeps the last one.
 * No user answers a stand-in dialog, so no result (and no rewarded video) ever comes back.
 */
class YoDialogs {
    var lastDialog: Dialog? = null
        private set

    fun createDialog(title: String?, message: String, type: Int): Dialog {
        p("dialog: $message")
        val dialog = Dialog(title, message, type)
        lastDialog = dialog
        return dialog
    }
}
