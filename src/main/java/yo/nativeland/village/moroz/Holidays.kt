package yo.nativeland.village.moroz

import java.util.Calendar
import yo.lib.mp.gl.landscape.context.Culture
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.LandscapeMoment

/**
 * The gift-bringers' seasons, in the location's time zone: Ded Moroz rides from 20 December to
 * the Old New Year (14 January), Santa flies from 1 to 26 December.
 */
class Holidays(private val moment: LandscapeMoment) {
    class Season(val value: Boolean)

    private fun dayOfYear(): Pair<Int, Int> {
        val c = Calendar.getInstance(moment.timeZone).apply { timeInMillis = moment.timeMs }
        return c.get(Calendar.MONTH) to c.get(Calendar.DAY_OF_MONTH)
    }

    fun isMorozSeason(): Boolean {
        val (month, day) = dayOfYear()
        return (month == Calendar.DECEMBER && day >= 20) || (month == Calendar.JANUARY && day <= 14)
    }

    fun isSantaSeason(): Boolean {
        val (month, day) = dayOfYear()
        return month == Calendar.DECEMBER && day <= 26
    }

    val santaSeason: Season
        get() = Season(isSantaSeason())
}

/** The holidays of the landscape's moment, as Moroz and Santa read them. */
val LandscapeContext.holidays: Holidays
    get() = Holidays(moment)

/** The landscape's culture, as Moroz and Santa read it. */
val LandscapeContext.region: Culture
    get() = getCulture()
