/*
 * Plays a non-looping moo animation on track 0 and waits for that track, playing a moo sound on
 * each sound event of the animation.
 */
package yo.nativeland.village.cow

import rs.core.random.RandomUtil
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

class MooCommand(private val animName: String) : ArenaCommand() {
    private fun onMooEvent(
        command: MooCommand,
        actor: ArenaActor,
        state: SpineAnimationState,
        type: Int,
        entry: SpineTrackEntry,
        eventName: String
    ) {
        // Only "snd" keyframe events (listener type 5) play a sound. Start and complete calls and
        // every other event name are ignored.
        if (type != 5 || eventName != "snd") return
        // idle/moo_1 picks one of three moo sounds at random; any other animation always plays the
        // alternate one.
        val name = if (command.animName == "idle/moo_1") RandomUtil.randomElement(Cow.mooSounds) else Cow.mooSound
        actor.soundManager.playSound("core/$name", volume = 2F)
    }

    override fun start() {
        val actor = script.arenaActor
        // The listener captures this command and the actor, so the event handler can choose the
        // sound by animName.
        actor.setAnimation(0, animName, false).setListener { state, type, entry, eventName ->
            onMooEvent(
                this,
                actor,
                state,
                type,
                entry,
                eventName
            )
        }
    }

    override fun update(dt: Float) {
        simpleStateUpdateWaitTrack(0, dt)
    }

    override val name2: String
        get() = "moo"
}
