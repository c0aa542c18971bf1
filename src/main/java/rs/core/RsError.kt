package rs.core

/** An error that a task finishes with: a short code and a message for people. */
open class RsError(val code: String, message: String? = null) : Exception(message) {

    /** The message, for logs. */
    open fun getDetails(): String? = message

    override fun toString(): String = "RsError(code=$code, message=$message)"
}
