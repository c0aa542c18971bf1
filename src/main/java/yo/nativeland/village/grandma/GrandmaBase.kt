package yo.nativeland.village.grandma

import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.arena.ArenaTrackPlayer
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions
import yo.nativeland.village.grandma.tools.GrandmaAnimations
import yo.nativeland.village.human.HumanAction

/**
 * Base action for scripts run by Grandma.
 */

abstract class GrandmaBase(id: String) : HumanAction(id) {
    private val trackListenerFactory = TrackListenerFactory(this)
    override val trackListener: TrackListenerFactory
        get() = trackListenerFactory

    /**
     * Throws ClassCastException if the actor is not a Grandma.
     */
    val grandma: Grandma get() = getActor() as Grandma

    /**
     * Sets a listener on the home opening track of Grandma.
     */
    inner class TrackListenerFactory(script: ScriptArenaActor) : ArenaTrackPlayer(script) {
        override fun createTrackEntry(track: Int, data: TrackEntryOptions): SpineTrackEntry? {
            val entry = super.createTrackEntry(track, data)

            // The listener is attached only to track 0 playing the second home-open name, and only
            // when the entry is non-null.
            if (track == 0 && data.getAnimationName() == GrandmaAnimations.HOME_OPEN_GRANDMA_SPINE_NAMES[1]) {
                entry?.setListener { _: SpineAnimationState, eventType: Int, _: SpineTrackEntry, eventName: String ->
                    when (eventType) {
                        2 -> this@GrandmaBase.onDirectionSynced(false)
                        5 -> if (eventName == "flip") {
                            this@GrandmaBase.onDirectionSynced(false)
                        }
                    }
                }
            }
            return entry
        }

    }

    override fun getAnimationSpeed(track: Int, name: String): Float {
        return when (name) {
            "walk/start" -> 0.75f
            else -> super.getAnimationSpeed(track, name)
        }
    }

    override fun getHandCarryTrack(baseAnim: String): String {
        return when (baseAnim) {
            "walk/end_left" -> {
                "tracks/hand/end/hand_carry_left" // left hand
            }
            "walk/end_right" -> {
                "tracks/hand/end/hand_carry_right"
            }
            else -> {
                super.getHandCarryTrack(baseAnim)
            }
        }
    }

    override fun getRotationTrack(walkAnim: String, z: Boolean): String? {
        return when {
            // Without z, "milk/end" falls through to the base rotation track.
            walkAnim.contains("milk/end") && z -> {
                "rotation/0"
            }
            walkAnim in GrandmaAnimations.HOME_OPEN_GRANDMA_SPINE_NAMES -> {
                // Home-open animations never use the base rotation. Without z they get no rotation
                // track at all.
                if (z) "rotation/0" else null
            }
            else -> {
                super.getRotationTrack(walkAnim, z)
            }
        }
    }

    override fun getTransitionTime(cur: String, next: String): Float {
        // no mixing out of these tracks
        return if (cur == GrandmaAnimations.HOME_OPEN_GRANDMA_SPINE_NAMES[1] ||
                        cur == "tracks/hand/home_out/hand_carry_right" ||
                        cur == "tracks/hand/home_out/hand_carry_left") {
            // A zero mix time makes the switch immediate. Every other track keeps the base time.
            0f
        } else {
            super.getTransitionTime(cur, next)
        }
    }
}
