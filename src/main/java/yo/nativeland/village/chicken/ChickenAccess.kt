package yo.nativeland.village.chicken

import rs.lib.mp.gl.actor.Actor
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

/**
 * Java-style names the chicken files call (`actor`/`script` are Kotlin properties, so Kotlin sees
 * no getActor()/getScript() members), and `actionCommand(cmd)`: queue the chicken's next action.
 */
internal fun ScriptArenaActor.getActor(): Actor = actor

internal fun LandscapeActor.getScript() = script

internal fun ScriptArenaActor.actionCommand(cmd: ArenaCommand) = add(cmd)

internal fun yo.lib.mp.gl.landscape.parts.skeleton.SpineActor.setSkinNames(value: Array<String>) { skinNames = value }
