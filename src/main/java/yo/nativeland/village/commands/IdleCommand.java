package yo.nativeland.village.commands;

import rs.core.service.CrashReporter;
import rs.lib.mp.math.Vector3;
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand;

public class IdleCommand extends ArenaCommand {
    private final String description;
    private float lastPosition;
    private long remainingMillis;

    public IdleCommand(long durationMillis) {
        this.remainingMillis = durationMillis;
        this.description = "idle(" + durationMillis + " ms)";
        this.lastPosition = Float.NaN;
    }

    @Override
    public void start() {
        // Only makes the actor visible; the countdown happens in update.
        getScript().getActor().setVisible(true);
    }

    @Override
    public void update(float delta) {
        // Counts down only while the world position is finite; otherwise it records crash keys and
        // throws.
        if (getScript().getWorldPosition().isFinite()) {
            // Steers velocity toward zero so the actor comes to rest while idling.
            getScript().getActionCommand().updateVelocity(new Vector3(0.0f), getScript().getActionCommand().getVelocity(), delta);
            // At most 50 ms are counted per frame
            this.remainingMillis -= (long) Math.min(50, (int) (delta * 1000));
            // For example, idle(1000 ms) at 100 ms frames subtracts 50 each frame and finishes
            // after 20 frames, about 2 s.
            if (this.remainingMillis <= 0) {
                finish();
                return;
            }
            return;
        }
        // Record the position state before failing
        CrashReporter.Companion logger = CrashReporter.Companion;
        logger.setKey("actor.worldX", getWorld().getWorldX());
        logger.setKey("actor.worldZ", getWorld().getWorldZ());
        logger.setKey("positionOffset.x", getScript().getOffset().getData()[0]);
        logger.setKey("positionOffset.y", getScript().getOffset().getData()[1]);
        throw new IllegalStateException("Position is infinite");
    }

    @Override
    public String getName2() {
        return this.description;
    }
}
