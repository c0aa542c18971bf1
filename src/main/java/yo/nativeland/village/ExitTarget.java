package yo.nativeland.village;

import yo.lib.mp.gl.landscape.arena.ArenaObstacle;

/**
 * Blocking arena obstacle with no actor count limits set here: the target an animal goes to when
 * it leaves the scene (an exit: it walks off the view).
 */
public final class ExitTarget extends ArenaObstacle {
    public ExitTarget() {
        setBlocking(true);
        setExit(true);
    }
}
