package rs.core

import rs.core.event.ObservableValue

/*
 * The engine's switches and scale factors. The debug and test switches live in [CoreFlags]; the
 * other objects give them under the names their callers use. Every time-speed and scale factor
 * reads [Clock.speed] or is 1.
 */

/** Debug and test switches: off unless the start or a test turns them on. */
object CoreFlags {
    @JvmField var isDebug = false
    @JvmField var isTest = false
    /** A still picture: nothing moves by itself. */
    @JvmField var isStaticMode = false
    @JvmField var isScreenshotMode = false
    @JvmField var isPreviewMode = false
    @JvmField var isServerMode = false
    @JvmField var isLiteMode = false
    @JvmField var isWeb = false
}

object Env {
    val isDebug: Boolean get() = CoreFlags.isDebug
}

object DebugFlags {
    val showCoordinatesTooltip = ObservableValue(false)
    val ignoreActors = ObservableValue(false)
    val isTestMode: Boolean get() = CoreFlags.isTest
    val isScreenshotMode: Boolean get() = CoreFlags.isScreenshotMode
}

object TraceFlags {
    var isEnabled = false
        private set

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        isEnabled = enabled
    }
}

object CoreConfig {
    val isStaticMode: Boolean get() = CoreFlags.isStaticMode

    @JvmStatic
    fun getTimeScale(): Float = Clock.speed
}

object CoreEnv {
    val timeSpeed: Float get() = Clock.speed

    /** True while the app sleeps or is busy; spawners then wait. */
    val isAppSleptOrBusy = ObservableValue(false)
    val isLiteMode: Boolean get() = CoreFlags.isLiteMode
    val isWeb: Boolean get() = CoreFlags.isWeb
}

object RsEnv {
    private val staticMode = ObservableValue(false)

    @JvmStatic
    fun timeSpeed(): Float = Clock.speed

    @JvmStatic
    fun staticModeProperty(): ObservableValue<Boolean> = staticMode.also { it.value = CoreFlags.isStaticMode }

    val isTestMode: Boolean get() = CoreFlags.isTest
    val isServerMode: Boolean get() = CoreFlags.isServerMode
}

object RsSystem {
    /** What the device tells of itself; the density is 1. */
    class Platform {
        val pixelDensity: Float get() = 1f
    }

    @JvmStatic
    val platform = Platform()

    val isTest: Boolean get() = CoreFlags.isTest
    val isTestMode: Boolean get() = CoreFlags.isTest
    val isPreviewMode: Boolean get() = CoreFlags.isPreviewMode
    val timeSpeed: Float get() = Clock.speed

    @JvmStatic
    fun currentTimeMs(): Long = Clock.now()

    @JvmStatic
    fun format(value: Float, pattern: String): String = Strings.format(value, pattern)
}

object Strings {
    /** Formats [value] with a `String.format` pattern, in the root locale. */
    @JvmStatic
    fun format(value: Float, pattern: String): String = String.format(java.util.Locale.ROOT, pattern, value)
}

object CoreGlobals {
    /** The scale of the user interface. */
    @JvmField var uiScale = 1f
    val showActorPivots = ObservableValue(false)
}

object TimeContext {
    val speed: Float get() = Clock.speed
}

object TimeFactor {
    @JvmStatic
    fun speedFactor(): Float = Clock.speed
}

object CoreScale {
    @JvmStatic
    fun factor(): Float = 1f
}

object MotionScale {
    @JvmStatic
    fun factor(): Float = 1f
}

object ScreenMetrics {
    @JvmStatic
    fun scale(): Float = 1f
}
