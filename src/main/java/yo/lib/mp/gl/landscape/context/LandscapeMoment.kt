package yo.lib.mp.gl.landscape.context

import java.util.Calendar
import java.util.TimeZone

/**
 * The landscape's date and time, in milliseconds since the epoch, read in the location's time
 * zone. The season follows the month (northern hemisphere): December to February is winter, March
 * to May spring, June to August summer, September to November autumn.
 */
class LandscapeMoment(timeMs: Long, timeZone: TimeZone = TimeZone.getTimeZone("UTC")) {
    var timeMs: Long = timeMs
        internal set

    var timeZone: TimeZone = timeZone
        internal set

    /** The location the moment is read at. */
    var locationId: String = ""
        internal set

    private fun calendar(): Calendar = Calendar.getInstance(timeZone).apply { timeInMillis = timeMs }

    /** 0-based month in the location's time zone. */
    val month: Int
        get() = calendar().get(Calendar.MONTH)

    /** The local clock time: the time plus the zone's offset, in milliseconds. */
    val localTime: Long
        get() = timeMs + timeZone.getOffset(timeMs)

    /** The local hour of the day, 0 to 23. */
    val localHour: Int
        get() = calendar().get(Calendar.HOUR_OF_DAY)

    fun getSeasonId(): String = seasonOfMonth(month)

    companion object {
        const val WINTER = "winter"
        const val SPRING = "spring"
        const val SUMMER = "summer"
        const val AUTUMN = "autumn"

        fun seasonOfMonth(month: Int): String = when (month) {
            Calendar.DECEMBER, Calendar.JANUARY, Calendar.FEBRUARY -> WINTER
            Calendar.MARCH, Calendar.APRIL, Calendar.MAY -> SPRING
            Calendar.JUNE, Calendar.JULY, Calendar.AUGUST -> SUMMER
            else -> AUTUMN
        }
    }
}
