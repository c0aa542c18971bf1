package yo.nativeland.village.stork

import rs.lib.mp.math.Vector3
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaActorState

/**
 * The nest on the roof. Its script ([ScriptStorkNest]) plays the nest's side of a visit; the
 * storks land at [getNestPosition].
 */
class StorkNest(arena: ArenaActorState) : ArenaActor(arena) {
    init {
        name = "stork_nest"
        setAtlasName("stork")
        setIdleAnimation("idle")
        setScale(0.35f)
    }

    /** Runs the nest script once the nest is loaded, unless one already runs. */
    fun start() {
        if (script != null) return
        runScriptLoaded(ScriptStorkNest())
    }

    override fun reset() {
        super.reset()
        val p = getNestPosition()
        worldX = p.x
        worldY = p.y
        worldZ = p.z
    }

    companion object {
        /** World position of the nest on the roof. Callers copy it before changing it. */
        private val nestPosition = Vector3(-120f, -600f, 520f)

        @JvmStatic
        fun getNestPosition(): Vector3 = nestPosition
    }
}
