/*
 * An actor for one small dragonfly owned by a DragonflyPart and placed in that part's village
 * arena. It starts with the black skin, becomes visible once initialized and can take a random
 * weighted colour. It loops its fly animation on track 1 whenever an activity finishes and stops
 * that track on dispose.
 */
package yo.nativeland.village.dragonfly

import rs.core.random.WeightedChoice
import yo.lib.mp.gl.landscape.arena.ArenaActor

class Dragonfly(private val owner: DragonflyPart) : ArenaActor(owner.villageArena) {
    companion object {

        /**
         * The weights add to 1.6, so black carries 0.7 of 1.6, about 44%, and yellow about 6%.
         */
        private val colorPicker = WeightedChoice(
                0.7f to "black",
                0.3f to "blue",
                0.3f to "green",
                0.2f to "red",
                0.1f to "yellow"
        )
    }

    init {
        name = "dragonfly"
        isInteractive = false
        assetName = "dragonfly"
        setSkinName(assetName!!)
        skinNames = arrayOf("dragonfly.skel")
        scale = 0.15f
        setSkin("black")
    }

    private fun playFlyAnimation() {
        playAnimation(1, "tracks/fly", true)
    }

    private fun stopFlyAnimation() {
        stopAnimation(1)
    }

    protected override fun onInitialized() {
        isVisible = true
    }

    fun runScriptWhenLoaded(script: rs.lib.mp.script.Script) = runScriptLoaded(script)

    fun randomizeColor() {
        setSkin(colorPicker.pick() as String)
    }

    protected override fun doDispose() {
        super.doDispose()
        stopFlyAnimation()
    }

    protected override fun onFinishActivity() {
        playFlyAnimation()
    }
}
