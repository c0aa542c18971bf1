package yo.nativeland.village.butterfly

import yo.lib.mp.gl.landscape.arena.ScriptArenaActor

/** VillageCommands names the butterfly flight script ButterflyScript. */
typealias ButterflyScript = Butterfly2

/** Base of the butterfly flight scripts: the actor is a [Butterfly]. */
abstract class ButterflyBase : ScriptArenaActor("butterfly") {
    val butterfly: Butterfly
        get() = actor as Butterfly
}
