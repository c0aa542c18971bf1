package rs.core.time

import rs.core.Clock
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset

/** Time reads (from the virtual [Clock]) and calendar helpers; times are UTC milliseconds. */
object TimeUtil {

    /** The "no time" value. */
    const val NaN: Long = Long.MIN_VALUE

    @JvmStatic
    fun now(): Long = Clock.now()

    @JvmStatic
    fun currentTimeMillis(): Long = Clock.now()

    @JvmStatic
    fun isNaN(time: Long): Boolean = time == NaN

    @JvmStatic
    fun isNaN(value: Float): Boolean = value.isNaN()

    /** The hour of the day, 0..23. */
    @JvmStatic
    fun getHours(time: Long): Int = toDateTime(time).hour

    /** The hour of a time of day given in hours (0..24), 0..23. */
    @JvmStatic
    fun getHours(timeOfDayHours: Float): Int = timeOfDayHours.toInt().coerceIn(0, 23)

    /** The month, 0 (January)..11. */
    @JvmStatic
    fun getMonth(time: Long): Int = toDateTime(time).monthValue - 1

    /**
     * Compares two times: negative, zero or positive. With [withTime] false only the calendar
     * days are compared.
     */
    @JvmStatic
    fun compare(t1: Long, t2: Long, withTime: Boolean): Int =
        if (withTime) t1.compareTo(t2) else toDateTime(t1).toLocalDate().compareTo(toDateTime(t2).toLocalDate())

    /**
     * Reads a stored time: milliseconds as digits, an ISO instant ("2026-01-02T03:04:05Z"), an ISO
     * date-time without zone (taken as UTC) or an ISO date. Null, empty or anything else gives 0.
     */
    @JvmStatic
    fun toTimeMillis(text: String?): Long {
        val s = text?.trim() ?: return 0L
        if (s.isEmpty()) return 0L
        s.toLongOrNull()?.let { return it }
        return runCatching { Instant.parse(s).toEpochMilli() }
            .recoverCatching { LocalDateTime.parse(s).toInstant(ZoneOffset.UTC).toEpochMilli() }
            .recoverCatching { LocalDate.parse(s).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli() }
            .getOrDefault(0L)
    }

    private fun toDateTime(time: Long): LocalDateTime = LocalDateTime.ofEpochSecond(
        Math.floorDiv(time, 1000L), (Math.floorMod(time, 1000L) * 1_000_000).toInt(), ZoneOffset.UTC
    )
}
