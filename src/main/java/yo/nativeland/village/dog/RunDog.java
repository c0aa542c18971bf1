/*
 * Dog script that, on entry, puts the dog at the depth of navigation node 24 and 40 units left of
 * the global origin, facing direction 2. It then queues a wait of the given delay, a switch to run
 * mode and a delay of 22, with inertia off.
 */
package yo.nativeland.village.dog;

import rs.lib.mp.math.Vector2;
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor;
import yo.nativeland.village.commands.DelayCommand;
import yo.nativeland.village.commands.SetModeCommand;

public final class RunDog extends DogActorBase {
    private final long startDelay;

    public RunDog(long startDelay) {
        super();
        this.startDelay = startDelay;
    }

    @Override
    protected void onThink() {
    }

    @Override
    protected void onEnter() {
        stopMovement();
        Vector2 origin = new Vector2(0.0f, 0.0f);
        Vector2 nodePosition = getNavigation().getNode(24).getPosition();
        getActor().setWorldZ(nodePosition.getData()[1]);
        // Start just left of the container's origin
        getActor().setScreenX(getDisplayContainer().globalToLocal(origin, origin).getData()[0] - ((float) 40));
        setDirection(2);
        addWait(this.startDelay);
        addCommand(new SetModeCommand("run"));
        addCommand(new DelayCommand(22));
        getActionCommand().setInertiaMode(SpineActor.InertiaMode.NO_INERTIA);
    }
}
