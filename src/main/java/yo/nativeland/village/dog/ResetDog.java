/*
 * Dog script with debug on and inertia off. On entry it stops movement, faces direction 2, moves
 * the dog to the map's start level and resets it, then queues a finish-only go and a stop; think
 * and stop do nothing.
 */
package yo.nativeland.village.dog;

import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor;
import yo.nativeland.village.commands.CommandGo;

public final class ResetDog extends DogActorBase {
    public ResetDog() {
        super();
        setDebug(true);
        getActionCommand().setInertiaMode(SpineActor.InertiaMode.NO_INERTIA);
    }

    @Override
    protected void onThink() {
    }

    @Override
    protected void onStop() {
    }

    @Override
    protected void onEnter() {
        stopMovement();
        setDirection(2);
        getDog().setLevelId(getVillageMap().getStartLevel().getLevelId());
        getDog().reset();
        CommandGo commandGo = new CommandGo();
        commandGo.setFinishOnly(true);
        addCommand(commandGo);
        enqueueStop();
    }
}
