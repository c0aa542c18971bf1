package yo.nativeland.village

import rs.core.time.TimeUtil
import yo.lib.mp.gl.landscape.context.LandscapeContext

object VillageConditions {
    fun isWarmDaytime(context: LandscapeContext): Boolean {
        val time = context.moment.localTime
        // Daytime means hours 7 through 22, and also not night by the astro check.
        val isDaytime = TimeUtil.getHours(time) < 23 && TimeUtil.getHours(time) > 6 && !context.astro.isNight()
        val weather = context.weather
        return isDaytime && weather.isFine() && weather.temperature.value > 15f
    }
    fun isWarmSeason(context: LandscapeContext): Boolean {
        val locationInfo = context.location.info
        // Without location info or a climate, the season never counts as warm.
        if (locationInfo != null) {
            val climate = locationInfo.climate
            if (climate != null) {
                val time = context.calendar.time
                val autumnTime = climate.getSeasonTime("autumn", 0.33333334f)
                val season = context.calendar.season

                // Warm means spring, summer, or autumn before the climate's 0.33333334 autumn
                // time. Autumn with no such time counts as not warm.
                if (season != "spring" && season != "summer" && (season != "autumn" || autumnTime == null || TimeUtil.compare(time, autumnTime, false) >= 0)) {
                    return false
                }

                return true
            }
        }
        return false
    }
}
