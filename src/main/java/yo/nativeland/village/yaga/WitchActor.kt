/*
 * Sets up the witch from the same asset folder and skeleton as Baba Yaga, but with witch
 * animations and more glow slots. It flies with WitchFlyThrough.
 */
package yo.nativeland.village.yaga

import rs.core.random.WeightedRandom
import yo.nativeland.village.VillageArena

class WitchActor(arena: VillageArena) : AbstractYagaActor(arena) {

    override fun startFlyThrough() {
        runScript(WitchFlyThrough())
    }

    override val glowNames: Array<String> = sharedGlowNames

    init {

        setStartAnimation("witch/fly_1")
        setName("baba_yaga")
        setAssetFolder("baba_yaga")
        setSkinName("baba_yaga")
        setSkinNames(arrayOf("baba_yaga.skel"))
        setFlipState(2)
        setScale(0.4f)
    }

    companion object {
        /**
         * The weights sum to 1, so fly_1 is favoured eight to one over each of the other two.
         */
        val flyVariants = WeightedRandom(
            arrayOf(
                0.8f to "witch/fly_1",
                0.1f to "witch/fly_2",
                0.1f to "witch/fly_3",
            )
        )

        /**
         * Built lazily once and shared by every instance.
         */
        private val glowNamesLazy = lazy { buildGlowNames() }
        private val sharedGlowNames: Array<String>
            get() = glowNamesLazy.value

        private fun buildGlowNames(): Array<String> {
            // 1 until 48 gives glow1 through glow47.
            return (1 until 48).map { "glow$it" }.toTypedArray()
        }
    }
}
