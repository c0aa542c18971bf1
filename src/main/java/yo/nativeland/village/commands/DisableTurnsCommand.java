/*
 * One-shot arena command that passes its flag to the script's setWaiting and finishes at once; the
 * name, built in the constructor, carries the flag, e.g. disableTurns(true).
 */
package yo.nativeland.village.commands;

import yo.lib.mp.gl.landscape.arena.command.ArenaCommand;

public final class DisableTurnsCommand extends ArenaCommand {
    private final boolean disableTurns;
    private final String name;

    public DisableTurnsCommand(boolean disableTurns) {
        this.disableTurns = disableTurns;
        this.name = "disableTurns(" + disableTurns + ")";
    }

    @Override
    public void start() {
        getScript().setWaiting(this.disableTurns);
        finish();
    }

    @Override
    public String getName2() {
        return this.name;
    }
}
