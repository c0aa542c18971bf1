package yo.nativeland.village.dog;

import kotlin.random.Random;
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor;
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand;
import yo.lib.mp.gl.landscape.arena.command.WaitCommand;

public final class DigDog extends DogActorBase {
    public DigDog() {
        super(null, 1, null);
    }

    @Override
    protected void onThink() {
        // Each think plays the dig animation and then waits a random 0 to 999 ms.
        ScriptArenaActor.addCommand$default(this, new PlayBlendedCommand("idle/digs", true), null, 2, null);
        ScriptArenaActor.addCommand$default(this, new WaitCommand(Random.Default.nextLong(1000L)), null, 2, null);
    }

    @Override
    protected void onEnter() {
        ScriptArenaActor.placeActor$default(this, 1, 0.0f, 0.0f, 6, null);
        // Shown only after placement, so it never appears at its old spot.
        getActor().setVisible(true);
    }
}
