/*
 * A demo cat script that, on start, stops movement and shows the cat at navigation node 23 shifted
 * by -100 in x and +300 in z. It faces direction 1, with direction2 copied from the actor. Each
 * think enqueues the blended idle/yawns_in_profile animation.
 */
package yo.nativeland.village.cat;

import rs.lib.mp.math.Vector2;
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand;

public final class SnowMeowCatDemo extends CatScript {
    public SnowMeowCatDemo() {
        super("CatDemoSnowMeow");
    }

    @Override
    protected void onThink() {
        enqueueCommand(new PlayBlendedCommand("idle/yawns_in_profile", true));
    }

    @Override
    protected void doStart() {
        stopMovement();
        Vector2 position = getNavigation().getNode(23).getPosition();
        getActor().setWorldX(position.getValues()[0] - 100.0f);
        getActor().setWorldZ(position.getValues()[1] + 300.0f);
        getActor().setDirection(1);
        setDirection2(getActor().getDirection());
        getActor().setVisible(true);
    }
}
