package yo.nativeland.village.butterfly

import rs.lib.mp.script.Script
import yo.lib.mp.gl.landscape.arena.ArenaActor

/**
 * A butterfly, a moth or a firefly of the [part]. Its flight is a [ButterflyScript]; the kind picks
 * the skin.
 */
class Butterfly(val part: Butterflies, val type: Kind) : ArenaActor(part.villageArena) {
    enum class Kind { BUTTERFLY, MOTH, FIREFLY }

    /** ButterflyScript names the kinds `Butterfly.Type`. */
    object Type { val BUTTERFLY = Kind.BUTTERFLY; val MOTH = Kind.MOTH; val FIREFLY = Kind.FIREFLY }

    init {
        name = "butterfly"
        isInteractive = false
        assetName = "butterfly"
        skinName = assetName
        skinNames = arrayOf("butterfly.skel")
        scale = 0.1f
    }

    override fun onInitialized() {
        isVisible = true
    }

    /** Puts the actor out of sight until its flight script places it. */
    fun initFlight() {
        isVisible = false
    }

    /** Picks the skin of the kind. */
    fun prepare() {
        setSkin(skins.getValue(type).random())
    }

    /** Shows the actor and starts its wing loop on track 1. */
    fun start() {
        isVisible = true
        playAnimation(1, "fly_loop", loop = true)
    }

    fun runScriptWhenLoaded(script: Script) = runScriptLoaded(script)

    companion object {
        private val skins = mapOf(
            Kind.BUTTERFLY to listOf("kapustniza", "krapivniza"),
            Kind.MOTH to listOf("moth"),
            Kind.FIREFLY to listOf("firefly")
        )
    }
}
