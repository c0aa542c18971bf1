package yo.core.location.climate

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/**
 * A place's climate as the season it has at a time. There are no climate data: the seasons are
 * the calendar's (three months each, winter from December, UTC).
 */
class Climate {
    /** The season id at [timeMs] and the fraction of it passed (0 at its start .. 1 at its end). */
    fun sampleAt(timeMs: Long): Pair<String, Float> {
        val date = Instant.ofEpochMilli(timeMs).atZone(ZoneOffset.UTC).toLocalDate()
        val month = date.monthValue
        val (season, firstMonth) = when (month) {
            12, 1, 2 -> "winter" to 12
            3, 4, 5 -> "spring" to 3
            6, 7, 8 -> "summer" to 6
            else -> "autumn" to 9
        }
        val startYear = if (month < firstMonth) date.year - 1 else date.year
        val start = LocalDate.of(startYear, firstMonth, 1).atStartOfDay(ZoneOffset.UTC)
        val startMs = start.toInstant().toEpochMilli()
        val endMs = start.plusMonths(3).toInstant().toEpochMilli()
        return season to (timeMs - startMs).toFloat() / (endMs - startMs)
    }
}
