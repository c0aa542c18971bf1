/*
 * A Ded with the santa skin that appears while santaSeason is on outside region RUSSIA. It flies
 * through by running SantaFlyThrough and tints its stars and glows with the light.
 */
package yo.nativeland.village.moroz

import yo.lib.mp.gl.landscape.context.Region
import yo.nativeland.village.VillageArena

class Santa(arena: VillageArena) : Ded( arena) {

    companion object {
        /**
         * Built once: star1 to star21, glowb1 to glowb50, then "0" and "glow", which makes 73
         * names.
         */
        private val tintedNames : Array<String> by lazy {
            buildList {
                for (i in 1..21) {
                    add("star$i")
                }

                for (i in 1..50) {
                    add("glowb$i")
                }
                addAll(Ded.glowAnimNames)
            }.toTypedArray()
        }
    }

    init {
        setIdleAnimation("santa/loop")
        name = "santa"
        setAtlasName("moroz")
        setSkinName("moroz")
        setSkinNames(arrayOf("moroz.skel"))
        setSkin("santa")
        setFlipState(2)
        scale = 0.15f
    }

    override fun canAppear(): Boolean {
        return context.holidays.santaSeason.value && context.region != Region.RUSSIA
    }

    override fun onAppear() {
        runScript(SantaFlyThrough())
    }

    override fun updateLight() {
        super.updateLight()
        applyLightColor(tintedNames)
    }
}
