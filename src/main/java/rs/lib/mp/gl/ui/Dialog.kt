package rs.lib.mp.gl.ui

/**
 * Stand-in for a modal message dialog: nothing is shown and no user answers, so neither the
 * result nor the cancel callback is called by the stand-in. It keeps what is set on it.
 */
open class Dialog(val title: String?, val message: String, val type: Int) {
    var isModal: Boolean = false
    var isCancelable: Boolean = true
    var isShown: Boolean = false
        private set
    private var buttonLabel: String? = null
    private var blocking = true
    private var closable = true
    private var onResult: ((Any) -> Unit)? = null
    private var onCancel: (() -> Unit)? = null

    fun show() {
        isShown = true
    }

    fun setButtonLabel(value: String) {
        buttonLabel = value
    }

    fun setOnResult(value: (Any) -> Unit) {
        onResult = value
    }

    fun setOnCancel(value: () -> Unit) {
        onCancel = value
    }

    fun setBlocking(value: Boolean) {
        blocking = value
    }

    fun setClosable(value: Boolean) {
        closable = value
    }
}
