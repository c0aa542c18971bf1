package yo.nativeland.village

import rs.lib.mp.geom.GraphNode
import rs.lib.mp.math.Vector2
import rs.lib.mp.script.Script
import yo.lib.mp.gl.landscape.arena.ArenaActor

/** A copy of the node's point, so that changing it leaves the navigation graph alone. */
internal fun GraphNode.copy(): Vector2 = toVector()

/** Runs [script] on the actor once it is loaded (the actors that declare their own keep theirs). */
fun ArenaActor.runScriptWhenLoaded(script: Script) = runScriptLoaded(script)
