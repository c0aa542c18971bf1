package yo.nativeland.village.cow

import kotlin.random.Random

/** One idle act of the cow on its pasture: a moo, or a spell of grazing. */
class CowIdle : CowBase("cow_idle") {
    override fun doStart() {
        super.doStart()
        // A third of the idles are moos (the small moo twice as often as the big one); the rest graze.
        val roll = Random.nextFloat()
        when {
            roll < 0.22f -> add(MooCommand("idle/moo_1"))
            roll < 0.33f -> add(MooCommand("idle/moo_2_big"))
            else -> {
                val grazeAnimation = (parent as? CowWander)?.grazeAnimation
                if (grazeAnimation != null) addPlay(grazeAnimation) else add(CowGrazeCattle())
            }
        }
        enqueueFinish()
    }
}
