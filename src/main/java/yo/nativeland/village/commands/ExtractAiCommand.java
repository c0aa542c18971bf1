/*
 * One-shot arena command that calls the script's extractAI and finishes within the same start
 * call.
 */
package yo.nativeland.village.commands;

import yo.lib.mp.gl.landscape.arena.command.ArenaCommand;

public final class ExtractAiCommand extends ArenaCommand {
    private final String name = "extractAI";

    @Override
    public void start() {
        getScript().extractAI();
        finish();
    }

    @Override
    public String getName2() {
        return this.name;
    }
}
