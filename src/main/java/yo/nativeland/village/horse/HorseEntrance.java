/*
 * Debug horse script whose entry stops movement and walks the horse in from the side. It resets
 * track 0, faces direction 2, places the horse 400 units out at the start point's depth with
 * auto-turn off, and queues a go to x -200 that stops and waits a cycle.
 */
package yo.nativeland.village.horse;

import rs.core.DirectionUtil;
import rs.lib.mp.math.Vector2;
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor;
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor;
import yo.nativeland.village.commands.CommandGo;

public final class HorseEntrance extends HorseActorBase {
    public HorseEntrance() {
        setDebug(true);
    }

    private final void placeAndWalkIn() {
        getHorse().resetAnimation(0);
        setDirection(2);
        // Place the horse off screen on the side it faces away from
        getHorse().setWorldPositionXZ(new Vector2(DirectionUtil.getSign(getHorse().getDirection()) * -400.0f, getContext().getLevel().getStartPoint().getZ()));
        getHorse().setAutoTurn(false);
        CommandGo commandGo = new CommandGo(new Vector2(-200.0f, getActor().getWorldZ()));
        commandGo.setWithStop(true);
        commandGo.setWaitCycle(true);
        addCommand(commandGo, null);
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
        placeAndWalkIn();
    }
}
