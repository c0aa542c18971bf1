package yo.nativeland.village.dog;

import kotlin.random.Random;
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor;
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand;
import yo.lib.mp.gl.landscape.arena.command.WaitCommand;

public final class SitDog extends DogActorBase {
    public SitDog() {
        super(null, 1, null);
    }

    @Override
    protected void onThink() {
        // Each think queues a howl script followed by a random 0 to 999 ms wait.
        ScriptArenaActor.addScript$default(this, new DogHowl(), null, 2, null);
        ScriptArenaActor.addCommand$default(this, new WaitCommand(Random.Default.nextLong(1000L)), null, 2, null);
    }

    @Override
    protected void onEnter() {
        // Movement stops before the sit animation is queued.
        stopMovement();
        ScriptArenaActor.addCommand$default(this, new PlayBlendedCommand("sit/default"), null, 2, null);
    }
}
