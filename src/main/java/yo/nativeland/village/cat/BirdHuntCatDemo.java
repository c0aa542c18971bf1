/*
 * A demo cat script that does nothing on think. On start it stops movement, places the cat 120
 * units left of navigation node 8 in x, at the node's second coordinate as z, and faces it in
 * direction 2. It then makes the cat visible and plays the up_catch_bird animation on track 0,
 * jumping partway in.
 */
package yo.nativeland.village.cat;

import rs.lib.mp.math.Vector2;
import rs.lib.mp.spine.SpineTrackEntry;
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions;

public final class BirdHuntCatDemo extends CatScript {
    public BirdHuntCatDemo() {
        super("CatDemoBirdHunt");
    }

    @Override
    protected void onThink() {
    }

    @Override
    protected void doStart() {
        stopMovement();
        Vector2 position = getNavigation().getNode(8).getPosition();
        getActor().setWorldX(position.getValues()[0] - 120.0f);
        getActor().setWorldZ(position.getValues()[1]);
        getActor().setDirection(2);
        setDirection2(2);
        getActor().setVisible(true);
        SpineTrackEntry trackEntry = getArenaTrackPlayer().setAnimation(0, new TrackEntryOptions("scene/tree/up_catch_bird", false, false));
        // A null track entry ends the start with an IllegalStateException before any track time is
        // set.
        if (trackEntry == null) {
            throw new IllegalStateException("Required value was null.");
        }
        // Start 120 frames into the animation at 30 frames per second
        trackEntry.setTrackTime(120 / 30.0f);
    }
}
