/*
 * Flight command for a flock. It plays the looping "loop" animation on track 1 for as long as the
 * command runs, and its command name is a random pick from six numbered track names.
 */
package yo.nativeland.village.bird.migratory

import rs.core.random.RandomUtil
import rs.core.util.NameUtil
import rs.lib.mp.spine.SpineTrackEntry
import yo.nativeland.village.bird.FlightCommand
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions

class FlyLoopCommand(speed: Float) : FlightCommand(speed) {
    private lateinit var flyLoopTrack: SpineTrackEntry

    override fun onStart() {
        super.onStart()
        val trackPlayer = this.owner.arenaTrackPlayer
        val startTimeS = this.owner.density
        // The animation starts at the owner's density, in seconds, with no mix. checkNotNull
        // throws if play returns null.
        this.flyLoopTrack =
            checkNotNull(trackPlayer.play(1, TrackEntryOptions(animationName = "loop", loop = true, mixDuration = 0f, startTimeS = startTimeS)))
    }

    override fun getCommandName(): String {
        return RandomUtil.pick(trackNames)
    }

    override fun onStop() {
        super.onStop()
        // flyLoopTrack is lateinit, so calling onStop before onStart throws.
        this.flyLoopTrack.stop()
    }

    companion object {
        private val trackNames = NameUtil.numbered("track_", 6, 1)
    }
}
