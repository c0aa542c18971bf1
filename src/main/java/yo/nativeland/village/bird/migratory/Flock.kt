/*
 * Non-interactive arena actor for a migratory flock that uses a single skeleton asset and idles on
 * its "loop" animation.
 */
package yo.nativeland.village.bird.migratory

import rs.core.random.WeightedRandom
import yo.lib.mp.gl.landscape.arena.ArenaActor

class Flock(part: FlockSpawner) : ArenaActor(part.villageLandscape) {

    init {
        this.name = "migratory_birds"
        this.setInteractive(false)
        this.assetName = "migratory_birds"
        this.setSkinName(this.getAssetName())
        this.setSkinNames(arrayOf("migratory_birds.skel"))
        this.scale = .4f
        this.setIdleAnimation("loop")
        this.scale = .4f
    }

    override fun onInitialized() {
        this.setVisible(true)
    }

    companion object {
        /**
         * Skin names with relative weights summing to 2.75, so "3" comes up in about 36% of draws
         * and "all" in under 2%. FlockSession draws one per flight.
         */
        val flockSizes = WeightedRandom(
            *arrayOf(
                1f to "3",
                .7f to "5",
                .5f to "7",
                .2f to "12",
                .2f to "15",
                .1f to "18",
                .05f to "all"
            )
        )
    }
}
