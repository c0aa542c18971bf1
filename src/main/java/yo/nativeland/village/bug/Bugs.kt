package yo.nativeland.village.bug

import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.nativeland.village.VillageArena
import yo.nativeland.village.VillageLandscape

/** The part the village's bugs belong to; a bug is started by its [BugScript]. */
class Bugs : LandscapePart() {
    val villageArena: VillageArena
        get() = (landscape as VillageLandscape).arena
}
