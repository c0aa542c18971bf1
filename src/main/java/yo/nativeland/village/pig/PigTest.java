/*
 * Animal script named pig_test whose entry turns on debug, stops movement and starts a SkatesJudge
 * script through addIdleCommand.
 */
package yo.nativeland.village.pig;

import yo.lib.mp.gl.landscape.arena.ScriptArenaActor;
import yo.nativeland.village.animal.AnimalScript;

public final class PigTest extends AnimalScript {
    public PigTest() {
        super("pig_test");
    }

    private final void addIdleCommand() {
        addScript(new SkatesJudge());
    }

    @Override
    protected void onEnter() {
        setDebug(true);
        stopMovement();
        addIdleCommand();
    }
}
