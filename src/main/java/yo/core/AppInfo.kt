package yo.core

/** The name some callers use for [AppBuild]. */
typealias AppInfo = AppBuild
