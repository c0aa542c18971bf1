/*
 * Shows the actor and loops a standing animation on track 0, using stand when the skeleton has it
 * and walk/stay otherwise. A finite stay finishes right away and leaves the loop playing; an
 * infinite one never finishes itself, since update does nothing.
 */
package yo.nativeland.village.commands;

import yo.lib.mp.gl.landscape.arena.command.ArenaCommand;
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions;

public final class StayCommand extends ArenaCommand {
    private final String description;
    private final boolean infinite;

    public StayCommand(boolean infinite) {
        this.infinite = infinite;
        this.description = "stay(infinite=" + infinite + ")";
    }

    @Override
    public void start() {
        getScript().getActor().setVisible(true);
        getScript().getArenaTrackPlayer().play(0, new TrackEntryOptions(!getScript().getSpineObject().getState().hasAnimation("stand") ? "walk/stay" : "stand", true));
        if (!this.infinite) {
            finish();
        }
    }

    @Override
    public void update(float delta) {
    }

    @Override
    public String getName2() {
        return this.description;
    }
}
