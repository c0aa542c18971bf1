/*
 * A Ded with the moroz skin that may appear only during Moroz season within region RUSSIA. When it
 * does appear, it rides through by running MorozRideThrough.
 */
package yo.nativeland.village.moroz

import yo.lib.mp.gl.landscape.context.Region
import yo.nativeland.village.VillageArena

class Moroz(arena: VillageArena) : Ded(arena) {

    companion object {
        /**
         * Only the two glow names, "0" and "glow", receive the light colour.
         */
        private val tintedNames : Array<String> by lazy {
            buildList {
                addAll(Ded.glowAnimNames)
            }.toTypedArray()
        }
    }

    init {
        setIdleAnimation("moroz/loop")
        name = "moroz"
        setAtlasName("moroz")
        setSkinName("moroz")
        setSkinNames(arrayOf("moroz.skel"))
        setSkin("moroz")
        setFlipState(2)
        scale = 0.15f
        labels.add("moroz")
    }

    override fun defaultAnimationName() = "loop"

    override fun canAppear(): Boolean {
        // Santa's check requires a region other than RUSSIA, so the two can never both pass for
        // the same region.
        return context.holidays.isMorozSeason() && context.region == Region.RUSSIA
    }

    override fun onAppear() {
        runScript(MorozRideThrough())
    }

    override fun updateLight() {
        super.updateLight()
        applyLightColor(tintedNames)
    }
}
