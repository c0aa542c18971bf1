package yo.nativeland.village.grandpa

import yo.nativeland.village.commands.CommandGo

/**
 * Grandpa chases the pig out of the garden: he runs after it across the yard, waving his arms,
 * and gives up out of breath.
 */
class GrandpaChaseScript : GrandpaBaseScene("grandpa_pig_chase") {
    override fun initScene() {
        goTo(YARD_NODE)
        addPlayBlended("chase/start")
        enqueueCallback { startRunning() }
        addCommand(CommandGo(ROAD_NODE).also { it.withStop = true })
        enqueueCallback { startWalking() }
        addPlayBlended("chase/end")
    }

    companion object {
        private const val YARD_NODE = 23
        private const val ROAD_NODE = 1
    }
}
