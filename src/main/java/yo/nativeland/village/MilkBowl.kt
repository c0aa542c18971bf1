package yo.nativeland.village

import rs.lib.mp.math.Vector2
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaObjectRegistry
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor

class MilkBowl(private val arena: VillageArena) {
    private var bowl: SpineActor? = null
    private lateinit var fullToEmptyTrack: SpineTrackEntry
    private var fillLevel = 1f
    private var paused = false

    companion object {
        @JvmStatic
        private val bowlPosition = Vector2(43f, 55f)
        @JvmStatic
        val bowlY = bowlPosition.toArray()[1] - 20f

        /** The cat's depth at the bowl, relative to its spot. */
        @JvmStatic
        fun getZOffset() = bowlY

        /** The cat's x at the bowl, within the bench target's range 2..78. */
        @JvmStatic
        fun getCatOffset() = bowlPosition.toArray()[0]
    }

    val isBowlAttached: Boolean
        get() = bowl?.parent != null

    fun hasMilk(): Boolean = fillLevel > 0

    /** The names the villagers and the cat use for the bowl's state and moves. */
    fun isPlaced() = isBowlAttached

    fun isActive() = isBowlAttached

    fun isFull() = fillLevel >= 1f

    /** A cat drinking from the bowl pauses it. */
    fun isInUse() = paused

    fun putOut() = loadAndPlaceBowl()

    fun takeOut() = loadAndPlaceBowl()

    fun takeIn() = disposeBowl()

    fun dispose() = disposeBowl()

    fun setPaused(value: Boolean) {
        paused = value
    }

    private var serving = false

    /** Grandma is taking the bowl out or in; one serve runs at a time. */
    fun setServing(value: Boolean) {
        serving = value
    }

    fun isServing(): Boolean = serving

    /** Back to the start state: not paused, full. */
    fun reset() {
        paused = false
        if (::fullToEmptyTrack.isInitialized) setFillLevel(1f) else fillLevel = 1f
    }

    fun loadAndPlaceBowl() {
        loadBowl { this.placeBowl(it) }
    }

    fun disposeBowl() {
        bowl?.let {
            if (it.parent != null) {
                arena.container.removeChild(it)
            }
            it.dispose()
            bowl = null
            // Removes the entry that placeBowl registers under the same key.
            arena.objectRegistry.remove("milk_bowl")
        }
    }

    fun loadBowl(onLoaded: ((SpineActor) -> Unit)? = null): SpineActor {
        // An existing bowl is reused. If it is still loading, the callback waits for its loaded
        // signal, once.
        bowl?.let { existing ->
            if (existing.isLoaded) {
                onLoaded?.invoke(existing)
                return existing
            }
            existing.loadedSignal.addOnce {
                onLoaded?.invoke(existing)
            }
            return existing
        }
        val bowl = ArenaActor(arena)
        bowl.setName("bowl")
        bowl.setSkinFamily("grandma")
        bowl.skinName = checkNotNull(bowl.getSkinFamily())
        bowl.skinNames = arrayOf(bowl.getName() + ".skel")
        bowl.setIdleAnimation("animation")
        bowl.setScale(0.78f)
        this.bowl = bowl
        bowl.load {
            onLoaded?.invoke(bowl)
        }
        return bowl
    }

    val fillValue: Float
        get() = fillLevel

    fun setFillLevel(value: Float) {
        // The check uses the raw value, before it is clamped to 0..1.
        if (fillLevel == value) {
            return
        }
        fillLevel = Math.min(1f, Math.max(0f, value))
        // Before the bowl is placed there is no track yet; placing it shows the level.
        if (!::fullToEmptyTrack.isInitialized) return
        // Track time snapped to 30 frames per second, from the clamped level
        fullToEmptyTrack.setTrackTime(((1 - fillLevel) * 30).toInt() / 30f)
    }

    fun isPaused(): Boolean {
        return paused
    }

    private fun placeBowl(bowl: SpineActor) {
        if (bowl.parent != null) {
            arena.container.removeChild(bowl)
        }
        bowl.spineObject.setDefaultMix(0f)
        fullToEmptyTrack = bowl.spineObject.setAnimation(0, "full_to_empty", false)
        // Stopped, so the track time is moved only by setFillLevel.
        fullToEmptyTrack.stop()
        setFillLevel(1f)
        bowl.setWorldPositionXZ(arena.navigation.getNode(2).position.add(bowlPosition))
        bowl.setWorldY(2f)
        bowl.setVisible(true)
        arena.container.addChild(bowl)
        // Registered as blocking under "milk_bowl", which disposeBowl removes.
        arena.objectRegistry.add(ArenaObjectRegistry.Entry("milk_bowl", null, blocking = true))
    }
}
