package yo.nativeland.village.bug

import kotlin.random.Random
import rs.core.DirectionUtil
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.FlyCommand
import yo.nativeland.village.commands.GoneCommand

/**
 * One flight of a bug: it starts just off screen on one side, at a height of 50..100 and a depth of
 * 600..1000, flies across at 0.15..0.2 and is gone; the script
 * disposes its bug.
 */
class BugScript : ScriptArenaActor("bug") {
    val bug: BugActor
        get() = arenaActor as BugActor

    override fun doStart() {
        super.doStart()
        val actor = bug
        actor.isVisible = true
        actor.direction = if (Random.nextBoolean()) 1 else 2
        actor.worldY = -50 - Random.nextFloat() * 50
        actor.worldZ = 600f + Random.nextFloat() * 400
        val startSide = DirectionUtil.startSide(actor.direction)
        actor.worldX = actor.actorState.getEdge(startSide, actor.worldZ) - DirectionUtil.sign(actor.direction) * 100f
        addCommand(FlyCommand(0.15f + Random.nextFloat() * 0.05f))
        addCommand(GoneCommand())
    }

    override fun onDispose() {
        bug.dispose()
    }
}
