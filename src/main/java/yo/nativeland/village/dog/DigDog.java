/*
 * Dog script that calls placeActor(1) and shows the actor on entry; onThink queues a looping
 * idle/digs blend followed by a random wait of 0 to 999 ms.
 */
package yo.nativeland.village.dog;

import kotlin.random.Random;
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand;
import yo.lib.mp.gl.landscape.arena.command.WaitCommand;

public final class DigDog extends DogActorBase {
    public DigDog() {
        super();
    }

    @Override
    protected void onThink() {
        addCommand(new PlayBlendedCommand("idle/digs", true));
        addCommand(new WaitCommand(Random.Default.nextLong(1000L)));
    }

    @Override
    protected void onEnter() {
        placeActor(1);
        getActor().setVisible(true);
    }
}
