package yo.nativeland.village.yaga

import yo.lib.mp.gl.landscape.context.LandscapeWeather
import yo.lib.mp.gl.landscape.core.LandscapeProjector
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor

// Call forms the flyers' lines use for members the framework has under other names.

/** The weather's sky: what falls from it. */
internal val LandscapeWeather.sky: LandscapeWeather
    get() = this

/** Rain or snow is falling (precipitation is "rain" or "snow"). */
internal fun String.isFalling(): Boolean = this != LandscapeWeather.NO_PRECIPITATION

/** The weather knows no intensity, so no falling rain or snow counts as light. */
internal fun String.isLight(): Boolean = false

/** The glow slots take the light colour, like the slots of applyLightColor. */
internal fun SpineActor.setGlowNames(names: Array<String>) = applyLightColor(names)

/** The world y that shows at screen height [screenY] at depth [z]. */
internal fun LandscapeProjector.screenToWorldY(screenY: Float, z: Float): Float = unprojectY(screenY, z)
