/*
 * Dog script that stops and plays a sit/default blend on entry; each onThink starts a DogHowl
 * script and then waits a random 0 to 999 ms.
 */
package yo.nativeland.village.dog;

import kotlin.random.Random;
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand;
import yo.lib.mp.gl.landscape.arena.command.WaitCommand;

public final class SitDog extends DogActorBase {
    public SitDog() {
        super();
    }

    @Override
    protected void onThink() {
        addScript(new DogHowl());
        addCommand(new WaitCommand(Random.Default.nextLong(1000L)));
    }

    @Override
    protected void onEnter() {
        stopMovement();
        addCommand(new PlayBlendedCommand("sit/default"));
    }
}
