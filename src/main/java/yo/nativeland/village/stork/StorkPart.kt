package yo.nativeland.village.stork

import rs.core.task.CompositeTask
import rs.core.task.Task
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.nativeland.village.VillageArena
import yo.nativeland.village.VillageLandscape

/**
 * The storks of the village: the nest with its baby, and the adult that flies in with food.
 * The actors are made on first use and put into the arena.
 */
class StorkPart : LandscapePart("stork") {
    private var nestActor: StorkNest? = null
    private var babyActor: Stork? = null
    private var adultActor: Stork? = null

    /** The arena this part was added to (the actors are made before the landscape attaches). */
    private val villageArena: VillageArena
        get() = parent as? VillageArena ?: (landscape as VillageLandscape).arena

    fun nest(): StorkNest = nestActor ?: StorkNest(villageArena).also {
        nestActor = it
        it.addToArena()
    }

    fun baby(): Stork = babyActor ?: Stork(villageArena, "baby").also {
        babyActor = it
        it.addToArena()
    }

    fun adult(): Stork = adultActor ?: Stork(villageArena, "father").also {
        adultActor = it
        it.addToArena()
    }

    /** Loads the nest and the baby, which are seen before any visit. */
    fun createPreloadTask(): Task? {
        val task = CompositeTask()
        task.addOrNot(nest().createLoadTask())
        task.addOrNot(baby().createLoadTask())
        return task
    }

    fun reset() {
        adultActor?.finishScriptAndReset()
        babyActor?.finishScriptAndReset()
        nestActor?.reset()
    }

    override fun doDispose() {
        adultActor?.dispose()
        babyActor?.dispose()
        nestActor?.dispose()
        adultActor = null
        babyActor = null
        nestActor = null
    }
}
