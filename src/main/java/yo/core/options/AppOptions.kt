package yo.core.options

/** App options, kept in memory. */
object AppOptions {
    /** The version code the app was first installed with; the host sets it at start. */
    var installVersion: Int = 0

    fun getInstallVersionCode(): Int = installVersion
}
