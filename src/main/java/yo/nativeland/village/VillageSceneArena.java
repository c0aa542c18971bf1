package yo.nativeland.village;

import yo.lib.mp.gl.landscape.arena.ArenaObstacle;

/**
 * Blocking arena obstacle with no actor count limits set here.
 */
public final class VillageSceneArena extends ArenaObstacle {
    public VillageSceneArena() {
        setBlocking(true);
    }
}
