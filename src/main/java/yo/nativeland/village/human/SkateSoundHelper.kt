package yo.nativeland.village.human

import rs.lib.mp.sound.Sound
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions
import yo.nativeland.village.VillageArena

/**
 * The skating sounds of the ice scenes (grandpa, grandma, the cow): loads them once, and plays a
 * skating animation with its sound.
 */
class SkateSoundHelper(private val arena: VillageArena) {
    private val sounds = LinkedHashMap<String, Sound>()

    fun loadSounds() {
        for (name in SOUND_NAMES) {
            sounds.getOrPut(name) { arena.getVillageSound("skates/$name") }
        }
    }

    fun stopAll() {
        for (sound in sounds.values) sound.stop()
    }

    /** The sound that goes with a skating animation: "skates/start" plays "start", etc. */
    fun soundFor(animationName: String): Sound? {
        val key = animationName.substringAfterLast('/')
        return sounds[key] ?: sounds[SOUND_NAMES[0]]
    }

    /** Plays a skating animation on track 0 with its sound and finishes when it completes. */
    open class SkateSoundCommand(private val helper: SkateSoundHelper, private val animationName: String) : ArenaCommand() {
        override fun start() {
            world.isVisible = true
            script.arenaTrackPlayer.play(0, TrackEntryOptions(animationName))
            helper.soundFor(animationName)?.play()
        }

        override fun update(dt: Float) {
            waitForTrack(0, dt)
        }

        override val name2: String
            get() = "skateSound($animationName)"
    }

    companion object {
        private val SOUND_NAMES = arrayOf("glide", "start", "end", "jump")
    }
}
