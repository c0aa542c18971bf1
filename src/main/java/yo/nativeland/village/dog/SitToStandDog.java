package yo.nativeland.village.dog;

import kotlin.random.RandomKt;
import kotlin.ranges.LongRange;

import yo.lib.mp.gl.landscape.arena.EndCommand;
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor;
import yo.nativeland.village.animal.AnimalPose;

public final class SitToStandDog extends DogActorBase {
    public SitToStandDog() {
        super(null, 1, null);
    }

    @Override
    protected void onThink() {
        // While music plays, the stand-up is skipped and the dog howls after a random 0 to 5000 ms
        // wait, inclusive.
        if (getAnimationProvider().isActive("music_play")) {
            addWait(RandomKt.nextLong(getRandom(), new LongRange(0L, 5000L)));
            ScriptArenaActor.addScript$default(this, new DogHowl(), null, 2, null);
            return;
        }
        // Otherwise it stands up once and then ends the script.
        ScriptArenaActor.addPlayAnimation$default(this, "pose_change/sit_to_stand", false, false, 6, null);
        ScriptArenaActor.addCommand$default(this, new EndCommand(), null, 2, null);
    }

    @Override
    protected void onEnter() {
        // Turns use the sitting pose, and head movement is disallowed from the start.
        setTurnMode(AnimalPose.SIT);
        ScriptArenaActor.addCommand$default(this, new DogActorBase.AllowHeadCommand(false), null, 2, null);
    }
}
