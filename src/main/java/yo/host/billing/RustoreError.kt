package yo.host.billing

import rs.core.RsError

/** An error of the RuStore pay SDK; [throwable] is its cause. */
class RustoreError(val throwable: Throwable, message: String?) : RsError("rustore", message) {
    init {
        initCause(throwable)
    }
}
