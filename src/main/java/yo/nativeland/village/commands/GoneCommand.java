/*
 * End command named gone that turns on removeActor in its constructor.
 */
package yo.nativeland.village.commands;

import yo.lib.mp.gl.landscape.arena.EndCommand;

public final class GoneCommand extends EndCommand {
    private final String name = "gone";

    public GoneCommand() {
        setRemoveActor(true);
    }

    @Override
    public String getName2() {
        return this.name;
    }
}
