/*
 * Builds a small, non-interactive arena actor for one bird species: the id selects a skeleton
 * asset and a skin, and the skeleton decides how many fly frames FlyCommand chooses between. The
 * actor turns visible once it is initialized.
 */
package yo.nativeland.village.bird

import rs.core.RandomRange
import yo.lib.mp.gl.landscape.arena.ArenaActor

open class Bird(part: BirdSpawner, id: String) : ArenaActor(part.villageLandscape) {
    open val speedRange: RandomRange = defaultScale
    private var flyFrameCount: Int

    init {
        // getValue throws for an id missing from speciesInfo. For example, "magpie" gives skeleton
        // "crow" and skin "magpie", so it also gets 5 fly frames.
        val (skin, skin2) = speciesInfo.getValue(id)
        this.flyFrameCount = if(skin == "crow") 5 else 2
        this.setSkin(skin2)
        this.name = id

        this.setInteractive(false)
        this.assetName = skin
        this.setSkinName(this.getAssetName())
        this.setSkinNames(arrayOf("$skin.skel"))
        this.scale = .1f
    }

    override fun onInitialized() {
        this.setVisible(true)
    }

    fun getFlyFrameCount() = this.flyFrameCount

    companion object {
        // bird id to (skeleton, skin)
        private val speciesInfo = mapOf(
            "crow" to ("crow" to "crow"),
            "magpie" to ("crow" to "magpie"),
            "pigeon" to ("pigeon" to "pigeon"),
            "sparrow" to ("sparrow" to "sparrow"),
            "bullfinch" to ("sparrow" to "bullfinch"),
            "nuthatch" to ("sparrow" to "nuthatch"),
            "tit" to ("sparrow" to "tit")
        )

        private val defaultScale = RandomRange(.4f)
    }
}
