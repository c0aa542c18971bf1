/*
 * Keeps an actor idle in one of two modes, chosen by the constructor. Given a spot id of zero or
 * more, start replaces itself with a walk to that navigation point plus the offset, optionally
 * followed by a callback reporting the spot, and finishes at once. Given a duration, start shows
 * the actor and each update eases its velocity to zero while counting down, finishing when the
 * time is used up.
 */
package yo.nativeland.village.commands;

import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import rs.core.service.CrashReporter;
import rs.lib.mp.math.Vector2;
import rs.lib.mp.math.Vector3;
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand;
import yo.lib.mp.gl.landscape.arena.command.CallbackCommand;

public class IdleCommand extends ArenaCommand {
    private final String description;
    private float lastPosition;
    /**
     * Only the duration constructor sets this; in the spot constructors it stays zero.
     */
    private long remainingMillis;

    public IdleCommand(long durationMillis) {
        this.remainingMillis = durationMillis;
        this.description = "idle(" + durationMillis + " ms)";
        this.lastPosition = Float.NaN;
    }

    /** Navigation point to walk to and stand at (-1: idle in place for a time). */
    private int spotId = -1;
    private Vector2 offset = new Vector2();
    private boolean isFinal;

    /** Walks to navigation point [spotId] (plus the offset) and stands there. */
    public IdleCommand(int spotId) {
        this(spotId, new Vector2());
    }

    public IdleCommand(int spotId, Vector2 offset) {
        this.description = "idle(spot " + spotId + ")";
        this.lastPosition = Float.NaN;
        this.spotId = spotId;
        this.offset = offset;
    }

    public void setOffset(Vector2 offset) {
        this.offset = offset;
    }

    /** The last leg of a route: on arrival the script is told the spot (onDirectionChanged). */
    public void setFinal(boolean value) {
        this.isFinal = value;
    }

    @Override
    public void start() {
        if (spotId >= 0) {
            CommandGo go = new CommandGo(spotId, offset);
            go.setWithStop(true);
            List<ArenaCommand> walk = new ArrayList<>();
            walk.add(go);
            if (isFinal) {
                final int spot = spotId;
                walk.add(new CallbackCommand(c -> {
                    getScript().onDirectionChanged(spot);
                    return Unit.INSTANCE;
                }));
            }
            // Index 0 puts the walk and its callback at the head of the queue, so they run right
            // after this command finishes, ahead of anything already queued.
            getScript().getCommandProcessor().insertAll(0, walk);
            finish();
            return;
        }
        // Timed mode does not finish here; update ends it once the countdown reaches zero.
        getScript().getActor().setVisible(true);
    }

    @Override
    public void update(float delta) {
        if (getScript().getWorldPosition().isFinite()) {
            // A zero target velocity makes each frame slow the actor toward a standstill.
            getScript().getActionCommand().updateVelocity(new Vector3(0.0f), getScript().getActionCommand().getVelocity(), delta);
            // At most 50 ms are counted per frame
            this.remainingMillis -= (long) Math.min(50, (int) (delta * 1000));
            if (this.remainingMillis <= 0) {
                finish();
                return;
            }
            return;
        }
        // Record the position state before failing
        CrashReporter.Companion.setKey("actor.worldX", getWorld().getWorldX());
        CrashReporter.Companion.setKey("actor.worldZ", getWorld().getWorldZ());
        CrashReporter.Companion.setKey("positionOffset.x", getScript().getOffset().getData()[0]);
        CrashReporter.Companion.setKey("positionOffset.y", getScript().getOffset().getData()[1]);
        throw new IllegalStateException("Position is infinite");
    }

    @Override
    public String getName2() {
        return this.description;
    }
}
