package yo.nativeland.village.cat

import rs.lib.mp.gl.actor.Actor
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor

/**
 * The script's actor under the Java-style names the cat scripts call (`actor` is a Kotlin property
 * of the script, so Kotlin sees no getActor()/setActor() members; Java callers use the property's own).
 */
internal fun ScriptArenaActor.getActor(): ArenaActor = arenaActor

internal fun ScriptArenaActor.setActor(value: Actor) {
    actor = value
}
