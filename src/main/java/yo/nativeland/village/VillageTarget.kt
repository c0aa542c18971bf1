package yo.nativeland.village

import yo.lib.mp.gl.landscape.arena.ArenaObstacle

/**
 * A place in the village an activity sends a villager to; the activity marks it (isFlagSet) once
 * it has claimed it.
 */
open class VillageTarget : ArenaObstacle() {
    var isFlagSet = false
}
