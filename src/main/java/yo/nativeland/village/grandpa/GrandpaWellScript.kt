/*
 * Plays grandpa fetching water from the well. He reaches 33, plays the take-water animation while
 * the well's own spine runs in step with it, moves to 2, and goes in through the house door. Flag
 * 1 records that the reversed walk has been queued once; later runs set direction2 to 1 and use
 * queueSetAnim(33) instead. A step listener, added in registerListeners and removed in onExit,
 * plays bucket sounds. Walk, transition and exit animations are overridden for this scene.
 */
package yo.nativeland.village.grandpa

import rs.core.random.RandomUtil
import rs.core.util.StringUtil
import rs.lib.mp.math.Vector2
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.arena.NoOpCommand
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.nativeland.village.commands.ClearCommand
import yo.nativeland.village.commands.MoveToCommand

class GrandpaWellScript : GrandpaBaseScene("grandpa_well") {

    companion object {
        /**
         * Both the step listener and the put_buckets event take their names from this list,
         * appending .ogg.
         */
        private val bucketSounds = StringUtil.numberedNames("well_bucket_", 2, 1)
    }

    private val initialized: Boolean = true

    private val wellObject: SpineActor
        get() = village().well.spine

    override fun registerListeners() {
        // onExit removes it again using the same function reference.
        scene().stepEvents().addStepListener(::onStepStart)
    }

    private fun onStepStart(index: Int) {
        // Step index 0 and 1 both give sound 0, and index 2 gives 1; any index n above 0 gives n -
        // 1.
        val soundIndex = if (index != 0) index - 1 else (0)
        stateMachine.playSound(bucketSounds[soundIndex] + ".ogg", volume = 0.1f)
    }

    override fun onStart() {
        // When the flag is already set, direction2 becomes 1 and queueSetAnim(33) replaces the
        // walk; otherwise the flag is set and a reversed, non-looping MoveToCommand(33) is queued.
        if (hasFlag(1)) {
            setDirection2(1)
            queueSetAnim(33)
        } else {
            applyFlag(1)
            val script = MoveToCommand(33)
            script.setReversed(true)
            script.setLoop(false)
            queueCommand(script)
        }
        // The order matters: water is taken, grandpa moves to 2, a ClearCommand runs, then the
        // door behaviour with the home_in_45 animation and a final NoOpCommand.
        val script2 = TakeWaterCommand()
        queueCommand(script2)
        val script3 = MoveToCommand(2)
        queueCommand(script3)
        queueCommand(ClearCommand())
        val script4 = Grandpa.GrandpaOpenDoorBehavior(getHouse())
        script4.setMirror(false)
        script4.setAnimations("well/home_in_45" to "open_home_in_well")
        queueCommand(script4)
        queueCommand(NoOpCommand())
    }

    // The step sounds play while the scene runs: the listener goes when it ends (removing it at
    // the end of onStart undid the registration at once).
    override fun onExit() {
        scene().stepEvents().removeStepListener(::onStepStart)
    }

    inner class TakeWaterCommand : ArenaCommand() {
        private val h: String = "takeWater"

        override fun start() {
            // Only events of type 5 are handled; each of the three named events plays its own
            // sound, and other names are ignored.
            val eventListener: (SpineAnimationState, Int, SpineTrackEntry, String) -> Unit = { _, type, _, eventName ->
                if (type == 5) {
                    when (eventName) {
                        "put_buckets" -> stateMachine.playSound(RandomUtil.pick(bucketSounds) + ".ogg", volume = 0.2f)
                        "pour_water" -> stateMachine.playSound("well_fill.ogg", volume = 0.5f)
                        "rotate_well_handle" -> stateMachine.playSound("well_rotate.ogg")
                    }
                }
            }
            // checkNotNull throws IllegalStateException if playAnimation returns no entry, before
            // the listener is set.
            val entry = checkNotNull(arenaTrackPlayer.playAnimation(0, "well/take_water2", false))
            entry.setListener(eventListener)
            // The well's spine starts animation2 at the same moment, and update keeps its time
            // tied to grandpa's track.
            wellObject.spineObject2.setAnimation(0, "animation2", false, false)
            // The first and third components of the spine object's position are overwritten with
            // the offset's coordinates.
            val pos = spineObject().getPosition()
            val offset = Vector2(0f)
            pos.values[0] = offset.coords[0]
            pos.values[2] = offset.coords[1]
        }

        override fun update(dt: Float) {
            val trackEntry = arenaActor.animTracks[0]
            val targetEntry = wellObject.spineObject2.state.getCurrent(0)
            if (trackEntry != null && targetEntry != null) {
                // Each frame, the well's track 0 copies grandpa's trackTime, so both stay in step
                // however the frame times vary.
                targetEntry.trackTime = trackEntry.trackTime
            }
            // The command finishes when grandpa's track 0 is gone or complete; the well track is
            // not checked.
            if (trackEntry == null || trackEntry.isComplete) {
                finish()
            }
        }

        override val name2: String
            get() = h
    }

    override fun getWalkAnimation(direction: Float, randomize: Boolean): String {
        // Only the walk skin is changed. With randomize and a direction under 20, direction2
        // decides: 1 gives empty buckets and anything else full, so direction 10 with direction2 2
        // gives walk_full_bucket. Direction 20 or more gives diagonal_walk_45, and no randomize
        // gives diagonal_walk_from_45.
        if (arenaActor.skinName == "walk") {
            if (randomize) {
                if (direction < 20f) {
                    return if (direction2 == 1) "well/walk_empty_bucket" else "well/walk_full_bucket"
                } else return "well/diagonal_walk_45"
            } else return "well/diagonal_walk_from_45"
        } else return super.getWalkAnimation(direction, randomize)
    }

    override fun getTransitionTime(cur: String, next: String): Float {
        // home_out is checked first, so a name containing both strings gets 0.
        if (next.contains("home_out")) return 0f
        if (next.contains("home_in_45")) return 0.25f
        return super.getTransitionTime(cur, next)
    }

    override fun getExitAnimation(direction: Int): Pair<String, String>? {
        // direction2 is set to 1 before require, which throws IllegalArgumentException for any
        // direction but 1.
        setDirection2(1)
        require(direction == 1)
        return "well/home_out" to "open_home_out"
    }
}
