package rs.core

import android.content.Context

/** The application context, set by the host at start. */
object AppContext {

    @get:JvmName("context")
    @set:JvmName("context")
    lateinit var context: Context

    @JvmStatic
    fun getContext(): Context = context

    @JvmStatic
    fun setContext(value: Context) {
        context = value
    }
}
