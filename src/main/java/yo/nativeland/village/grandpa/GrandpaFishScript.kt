package yo.nativeland.village.grandpa

import yo.lib.mp.gl.landscape.arena.AnimationProvider

/**
 * Grandpa fishes at the pond in the warm seasons: he casts, then waits, catches a fish, loses
 * the bait or pulls out a can, until [sleepThreshold] seconds have passed; then he winds in his
 * line and the scene ends. While he fishes the sticky "fishing" event is set, and each catch posts
 * "fishing_success", which the cat listens for. [setFishName] makes the first catch that fish.
 */
class GrandpaFishScript : GrandpaBaseScene("grandpa_fishing") {
    companion object {
        private const val POND_NODE = 40

        private val fishKinds = listOf("crucian", "perch", "pike", "gold_fish")

        private val cans = listOf("can", "boot", "cola")

        /** Seconds of fishing before grandpa winds in. */
        fun sleepThreshold(): Float = 120f

        /** The fish that can be caught; the last one is the golden fish. */
        fun fishKinds(): List<String> = fishKinds

        /** The rubbish that can be pulled out instead of a fish. */
        fun cans(): List<String> = cans
    }

    private var fishName: String? = null
    private var done = false

    fun setFishName(name: String?) {
        fishName = name
    }

    override val isAvailable: Boolean
        get() = season != WINTER && weather.isFine()

    override fun initScene() {
        goTo(POND_NODE)
        enqueueCallback { animationProvider.post(AnimationProvider.Event("fishing", this, isSticky = true)) }
        addPlayBlended("fishing/summer/start")
    }

    override fun onThink() {
        if (done) return
        if (elapsedSeconds > sleepThreshold()) {
            done = true
            animationProvider.removeSticky("fishing")
            addPlayBlended("fishing/summer/end")
            return
        }
        val wanted = fishName
        val roll = random.nextFloat()
        when {
            wanted != null -> catchFish(wanted)
            roll < 0.5f -> addPlayBlended("fishing/summer/idle")
            roll < 0.8f -> catchFish(fishKinds.random(random))
            roll < 0.94f -> addPlayBlended("fishing/summer/fail")
            else -> addPlayBlended("fishing/summer/fail_cola")
        }
    }

    private fun catchFish(kind: String) {
        fishName = null
        enqueueCallback {
            spineObject.setAttachment("fish", kind)
            animationProvider.post(AnimationProvider.Event("fishing_success", this))
        }
        addPlayBlended("fishing/summer/success")
    }

    override fun onExit() {
        animationProvider.removeSticky("fishing")
    }
}
