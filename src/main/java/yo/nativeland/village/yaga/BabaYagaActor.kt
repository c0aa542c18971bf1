/*
 * Sets up the Baba Yaga figure's assets, scale and start frame, and flies it with YagaFlyThrough.
 */
package yo.nativeland.village.yaga

import yo.nativeland.village.VillageArena

class BabaYagaActor(arena: VillageArena): AbstractYagaActor(arena) {

    override fun startFlyThrough() {
        runScript(YagaFlyThrough())

    }

    override val glowNames: Array<String> = sharedGlowNames

    init {
        setStartAnimation(flyFrames[0])
        setName("baba_yaga")
        setAssetFolder("baba_yaga")
        setSkinName("baba_yaga")
        setSkinNames(arrayOf("baba_yaga.skel"))
        setFlipState(2)
        setScale(0.4f)
    }

    companion object {
        /**
         * These frame names supply the start animation and are the pool YagaSpeech picks from.
         */
        val flyFrames = rs.core.util.StringUtil.numberedNames("baba_yaga/fly_", 3, 1)

        /**
         * Built lazily once and shared by every instance.
         */
        private val glowNamesLazy = lazy { buildGlowNames() }
        private val sharedGlowNames: Array<String>
            get() = glowNamesLazy.value

        private fun buildGlowNames(): Array<String> {
            // 1 until 9 excludes 9, giving glow1 through glow8.
            return (1 until 9).map { "glow$it" }.toTypedArray()
        }
    }
}
