/*
 * A script for one dragonfly pass. doStart shows the actor with a random colour near the horizon,
 * low and just beyond the start edge. With even odds it queues a single trail flight followed by a
 * stop-trail animation. It always ends with a trail flight and a GoneCommand, and disposing the
 * script disposes the dragonfly too.
 */
package yo.nativeland.village.dragonfly

import kotlin.random.Random
import rs.core.DirectionUtil
import rs.core.FloatInterval
import rs.core.random.RandomUtil
import rs.core.util.NameUtil
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand
import yo.lib.mp.gl.landscape.arena.command.PlayCommand
import yo.nativeland.village.commands.GoneCommand
import yo.nativeland.village.flying.LoopFlyCommand

class DragonflyFlight : DragonflyScriptBase() {
    companion object {

        private val flightRange = FloatInterval(0.22f, 0.29f)
        private val stopTrailNames = NameUtil.numbered("trail_stop_", 4, 1)
        private val flyTrailNames = NameUtil.numbered("trail_fly_", 2, 1)
    }

    private var speedFactor = 0.2f
    private var trailOffset = 0.2f

    protected override fun onDispose() {
        dragonfly.dispose()
    }

    override fun doStart() {
        val actor = dragonfly
        actor.name = "dragonfly"
        actor.show()
        actor.randomizeColor()
        val villageArena = villageArena
        // Depth lands in [horizon - 400, horizon) and height in (-200, -100].
        val zLimit = villageArena.layout.horizon().value() - 400
        actor.worldY = -100 - Random.nextFloat() * 100
        actor.worldZ = zLimit + Random.nextFloat() * 400
        actor.direction = if (Random.nextBoolean()) 1 else 2
        // Shifts the start up to 200 units further back against the flight direction.
        actor.worldX = arenaActor.worldXFor(DirectionUtil.startSide(this.actor.direction)) - DirectionUtil.sign(this.actor.direction) * 200 * Random.nextFloat()
        val flightSpeed = RandomUtil.randomInRange(flightRange)
        var command: LoopFlyCommand
        var blendedCommand: PlayBlendedCommand
        if (Random.nextFloat() < 0.5f) {
            command = TrailFlight(flightSpeed)
            // Place the dragonfly so that the trail ends on screen
            command.trackHolder.listen {
                // Example: speed 0.25 and trackDuration 2 give deltaX 500, so with sign +1 the
                // actor starts 350 to 450 units before the start edge and the trail ends 50 to 150
                // units past it.
                val deltaX = flightSpeed * it.trackDuration * 1000
                actor.worldX = arenaActor.worldXFor(DirectionUtil.startSide(this.actor.direction)) + (100 * Random.nextFloat() + 50 - deltaX) * DirectionUtil.sign(actor.direction)
            }
            command.setMaxLoops(1)
            addCommand(command)
            blendedCommand = PlayCommand(
                    animationName = RandomUtil.randomItem(stopTrailNames)
            )
            blendedCommand.setEventHandler { speedFactor = 0.2f }
            addCommand(blendedCommand)
        }
        command = TrailFlight(flightSpeed)
        addCommand(command)
        addCommand(GoneCommand())
    }

    protected override fun onTick(deltaTime: Long) {
    }

    inner class TrailFlight(speed: Float) : LoopFlyCommand(
        animationName = RandomUtil.randomItem(flyTrailNames),
        speed = speed
    ) {
        init {
            // Track 0 keeps the trail apart from the looping fly animation that Dragonfly plays on
            // track 1.
            trackIndex = 0
        }

        override fun start() {
            super.start()
            speedFactor = 1f
        }
    }
}
