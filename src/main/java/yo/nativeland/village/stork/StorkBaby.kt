package yo.nativeland.village.stork

import kotlin.random.Random
import yo.lib.mp.gl.landscape.arena.command.PlayCommand

/**
 * The baby in the nest. It sits at the nest and plays its idles; with [once] set it plays each
 * idle once and ends, otherwise it keeps idling until it is stopped.
 */
class StorkBaby(private val once: Boolean) : StorkBase() {
    private var played = 0

    override fun onInit() {
        placeAt(StorkNest.getNestPosition())
    }

    override fun onThink() {
        if (once && played >= Stork.idleAnimations.size) {
            stop()
            return
        }
        val name = if (once) Stork.idleAnimations[played] else Stork.idleAnimations[Random.nextInt(Stork.idleAnimations.size)]
        played++
        addCommand(PlayCommand(name))
    }
}

/** The baby's life while the storks' debug command runs: it idles in the nest of [storks]. */
class BabyStorkScript(private val storks: StorkPart) : StorkBase() {
    override fun onInit() {
        placeAt(StorkNest.getNestPosition())
    }

    override fun onThink() {
        // Idles until the adult has left the nest again.
        if (played > 0 && storks.adult().script == null) {
            stop()
            return
        }
        played++
        addCommand(PlayCommand(Stork.idleAnimations[Random.nextInt(Stork.idleAnimations.size)]))
    }

    private var played = 0
}

private fun StorkBase.placeAt(p: rs.lib.mp.math.Vector3) {
    arenaActor.worldX = p.x
    arenaActor.worldY = p.y
    arenaActor.worldZ = p.z
}

/** The adult's visit: it flies in with food, feeds the baby and flies off. */
typealias AdultStorkScript = StorkArrival
