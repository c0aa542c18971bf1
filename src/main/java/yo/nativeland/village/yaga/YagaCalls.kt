package yo.nativeland.village.yaga

import yo.lib.mp.gl.landscape.context.LandscapeWeather

/** Rain or snow is falling (precipitation is "rain" or "snow"). */
internal fun String.isFalling(): Boolean = this != LandscapeWeather.NO_PRECIPITATION

/** The weather knows no intensity, so no falling rain or snow counts as light. */
internal fun String.isLight(): Boolean = false
