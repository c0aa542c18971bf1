/*
 * Ends an actor's script: logs the actor's name, posts a disappear animation event, empties the
 * command queue, then asks the script to exit.
 */
package yo.nativeland.village.commands;

import rs.core.MpLoggerKt;
import yo.lib.mp.gl.landscape.arena.AnimationProvider;
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand;

public final class ExitCommand extends ArenaCommand {
    private final String name = "exit";
    private boolean stopAfterExit = true;

    @Override
    public void start() {
        MpLoggerKt.log("CommandExit for " + getScript().getArenaActor().getName());
        getScript().getAnimationProvider().post(new AnimationProvider.Event("disappear", getScript()));
        getScript().getCommandProcessor().clear();
        getScript().tryExit();
        // The script is stopped only when stopAfterExit is set and tryExit left it running; start
        // itself never calls finish.
        if (this.stopAfterExit && getScript().isRunning()) {
            getScript().stop();
        }
    }

    @Override
    public String getName2() {
        return this.name;
    }
}
