/*
 * Entrance scene set to variant 1 with its flag on; start scrolls in and then plays the entrance.
 */
package yo.nativeland.village.grandma

import yo.nativeland.village.grandpa.EntranceSceneBase

class ScriptGrandmaTest : EntranceSceneBase("grandma_test") {
    companion object {

    }

    init {
        setVariant(1)
        setFlag(true)
    }

    override fun doStart() {
        scrollIn()
        playEntrance()
    }
}
