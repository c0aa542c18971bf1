package yo.lib.mp.gl.landscape.arena.command

import rs.lib.mp.math.Vector2

/** Turns the actor toward the world point [target] (x, z), if any, then finishes. */
class TargetPointCommand(private val target: Vector2?) : ArenaCommand() {
    override val name2: String
        get() = "targetPoint"

    override fun start() {
        super.start()
        val t = target
        if (t != null) {
            val actor = script.arenaActor
            if (t.x != actor.worldX) actor.direction = if (t.x < actor.worldX) 1 else 2
        }
        finish()
    }
}
