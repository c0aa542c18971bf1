/*
 * Flight command for one Bird. Its speed is drawn from the bird's speedRange, and its command name
 * is a weighted random fly frame name.
 */
package yo.nativeland.village.bird

import kotlin.random.Random
import rs.core.random.WeightedRandom
import rs.core.util.NameUtil
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

class FlyCommand(bird: Bird) : FlightCommand(bird.speedRange.random()) {
    private val frameNames = NameUtil.numbered("fly/fly_", bird.getFlyFrameCount(), 1)

    private val frameChooser: WeightedRandom<String>

    init {
        // the first frame is three times as likely as the others
        val vector = ArrayList<Pair<Float, String>>()
        // With 2 frames, the first is picked 3 times in 4; with 5 frames, 3 times in 7.
        for (name in frameNames.withIndex()) {
            vector.add((if (name.index == 0) 3f else 1f) to name.value)
        }
        this.frameChooser = WeightedRandom(*vector.toTypedArray())
    }


    override fun getCommandName(): String {
        return frameChooser.next()
    }

    override fun onUpdate() {
        // Each update shows a random frame index from 0 up to, but not including, the actor's
        // frame count.
        actor.setFrame(Random.nextInt(actor.getFrameCount()))
    }
}
