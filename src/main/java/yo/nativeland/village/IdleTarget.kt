package yo.nativeland.village

import yo.lib.mp.gl.landscape.arena.ArenaObstacle

/** Where an animal simply stays: reaching it gives no script, so the animal idles in place. */
class IdleTarget : ArenaObstacle()
