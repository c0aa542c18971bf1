/*
 * Answers two yes-or-no questions about the village setting for a LandscapeContext: whether it is
 * a warm daytime and whether the date lies in the warm part of the year. isWarmSeason reads its
 * season data through the private extensions and SeasonClimate below, which work out season bounds
 * in UTC from the moment's own year.
 */
package yo.nativeland.village

import rs.core.time.TimeUtil
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.LandscapeMoment

object VillageConditions {
    fun isWarmDaytime(context: LandscapeContext): Boolean {
        val time = context.moment.localTime
        // Hours 7 to 22 only, since both bounds are strict, and not astronomical night; 06:59
        // fails on hour 6.
        val isDaytime = TimeUtil.getHours(time) < 23 && TimeUtil.getHours(time) > 6 && !context.astro.isNight()
        val weather = context.weather
        // The temperature must be above 15; exactly 15 counts as cold.
        return isDaytime && weather.isFine() && weather.temperature > 15f
    }
    fun isWarmSeason(context: LandscapeContext): Boolean {
        val locationInfo = context.location.info
        if (locationInfo != null) {
            val climate = locationInfo.climate
            if (climate != null) {
                val time = context.calendar.time
                val autumnTime = climate.getSeasonTime("autumn", 0.33333334f)
                val season = context.calendar.season

                // Spring and summer count as warm, and autumn only before its first third ends;
                // September 1 to December 1 spans 91 days, so autumn stops being warm about 30.3
                // days in, early on October 1 UTC.
                if (season != "spring" && season != "summer" && (season != "autumn" || autumnTime == null || TimeUtil.compare(time, autumnTime, false) >= 0)) {
                    return false
                }

                return true
            }
        }
        return false
    }
}

/**
 * The location info and calendar as isWarmSeason reads them. The framework has no climate data,
 * so the climate's seasons are the calendar's: three months each, winter from December.
 */
private val LandscapeContext.Location.info: SeasonClimate
    get() = SeasonClimate(moment)

private val LandscapeContext.calendar
    get() = object {
        val time = moment.timeMs
        val season = moment.getSeasonId()
    }

private class SeasonClimate(private val moment: LandscapeMoment) {
    val climate: SeasonClimate
        get() = this

    /** The time [fraction] of the way through [season] of the moment's year (null for no such season). */
    fun getSeasonTime(season: String, fraction: Float): Long? {
        // An unknown season gives null; winter runs from December of the moment's year into
        // February of the next.
        val firstMonth = SEASON_FIRST_MONTHS[season] ?: return null
        val year = Instant.ofEpochMilli(moment.timeMs).atZone(ZoneOffset.UTC).year
        val start = LocalDate.of(year, firstMonth, 1).atStartOfDay(ZoneOffset.UTC)
        val startMs = start.toInstant().toEpochMilli()
        val endMs = start.plusMonths(3).toInstant().toEpochMilli()
        return startMs + ((endMs - startMs) * fraction).toLong()
    }

    companion object {
        private val SEASON_FIRST_MONTHS = mapOf("spring" to 3, "summer" to 6, "autumn" to 9, "winter" to 12)
    }
}
