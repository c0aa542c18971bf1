/*
 * Dog script for a sitting dog: entry sets the sit turn mode and disallows head movement. While
 * the music_play animation is active, onThink waits 0 to 5000 ms and starts a DogHowl; otherwise
 * it plays sit_to_stand and queues an end command.
 */
package yo.nativeland.village.dog;

import kotlin.random.RandomKt;
import kotlin.ranges.LongRange;

import yo.lib.mp.gl.landscape.arena.EndCommand;
import yo.nativeland.village.animal.AnimalPose;

public final class SitToStandDog extends DogActorBase {
    public SitToStandDog() {
        super();
    }

    @Override
    protected void onThink() {
        if (getAnimationProvider().isActive("music_play")) {
            addWait(RandomKt.nextLong(getRandom(), new LongRange(0L, 5000L)));
            addScript(new DogHowl());
            return;
        }
        addPlayAnimation("pose_change/sit_to_stand");
        addCommand(new EndCommand());
    }

    @Override
    protected void onEnter() {
        setTurnMode(AnimalPose.SIT);
        addCommand(new DogActorBase.AllowHeadCommand(false));
    }
}
