package yo.core.options

/** Core user options, kept in memory. */
object CoreOptions {
    /** The user turned signing in to outside accounts off. */
    var signInDisabled: Boolean = false

    fun isSignInDisabled(): Boolean = signInDisabled
}
