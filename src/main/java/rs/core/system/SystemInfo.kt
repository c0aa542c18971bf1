package rs.core.system

/** What the app knows about the device and the build. */
object SystemInfo {
    /** A full-version build unlocks paid content without a purchase; this build is not one. */
    val isFullVersion: Boolean = false

    /** Set by the host from the screen size. */
    var isTablet: Boolean = false
}
