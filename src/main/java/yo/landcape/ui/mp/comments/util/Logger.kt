/*
 * Prints "tag: message" lines, with log going to standard output and error to standard error.
 */
package yo.landcape.ui.mp.comments.util

object Logger {
    fun log(tag: String, message: String) {
        println("$tag: $message")
    }

    fun error(tag: String, message: String) {
        System.err.println("$tag: $message")
    }
}
