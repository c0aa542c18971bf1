package yo.nativeland.village.cow

import yo.lib.mp.gl.landscape.arena.AnimationProvider
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

/**
 * Puts the script on the animation provider (event bus) of the UFO before an abduction, so both
 * hear the same events. Every script of an arena already shares the arena's provider, so there is
 * nothing to switch: the command checks that and finishes at once.
 */
class AnimationProviderCommand(private val provider: AnimationProvider) : ArenaCommand() {
    override val name2: String
        get() = "animationProvider"

    override fun start() {
        check(script.animationProvider === provider) { "the UFO is in another arena" }
        finish()
    }
}
