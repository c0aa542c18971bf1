package yo.nativeland.village.butterfly

import rs.core.time.TimeUtil
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.nativeland.village.VillageArena
import yo.nativeland.village.VillageLandscape

/** The part the butterflies, moths and fireflies of the village belong to. */
class Butterflies : LandscapePart() {
    val villageArena: VillageArena
        get() = (landscape as VillageLandscape).arena

    /** Night is any hour before 7 or from 22 on (moths fly then instead of butterflies). */
    fun isNight(): Boolean {
        val hours = TimeUtil.getHours(landscape.context.moment.localTime)
        return hours < 7 || hours >= 22
    }
}
