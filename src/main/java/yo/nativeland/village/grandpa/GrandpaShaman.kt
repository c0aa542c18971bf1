/*
 * Runs a village scene in which grandpa dances as a shaman with a drum actor named buben, which is
 * held in one hand and then the other. onInit creates the buben actor and stores it before its
 * asynchronous load finishes. initScene loads the shaman sound, attaches buben to hand_1, brings
 * grandpa to a random point and queues the start, idle and dance animations. Sound events from the
 * dance play that sound. onThink queues the finish animation, then moves buben to hand_2 and
 * returns grandpa to his place. onDispose detaches buben and frees the sound.
 */
package yo.nativeland.village.grandpa

import rs.core.MpLogger
import rs.lib.mp.math.Vector2
import rs.lib.mp.script.ScriptRunnable
import rs.lib.mp.sound.Sound
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.AnimationProvider
import yo.lib.mp.gl.landscape.arena.EmptyCommand
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand
import yo.nativeland.village.commands.ClearCommand
import yo.nativeland.village.commands.DelayCommand
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.commands.MoveToCommand
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

class GrandpaShaman : GrandpaBaseScene("grandpa_shaman"), AnimationProvider.Listener{

    /**
     * Set only in initScene, so onDispose depends on initScene having run first; otherwise reading
     * this lateinit property throws.
     */
    private lateinit var sound: Sound
    /**
     * Animations whose rotation track getRotationTrack chooses itself instead of deferring to the
     * base scene.
     */
    private val idleAnimations = arrayOf(
        "schaman/start",
        "schaman/finish",
        "schaman/idle",
        "schaman/dance",
        "joy/joy_jump",
    )

    override val isAvailable: Boolean
        get() {
            // The scene counts as available only while the spine object is not loaded and the
            // location is anything other than "winter".
            if (!spineObject.isLoaded && locationName != "winter") {
                return true
            } else {
                return false
            }
        }

    override fun onThink() {
        addCommand(PlayBlendedCommand("schaman/finish"))
        // The callback is queued after the finish animation, so buben moves to hand_2 only once
        // that command has been reached.
        enqueueCallback { onFinishScript(it) }
        addCommand(MoveToCommand(2))
        addCommand(ClearCommand())
        addCommand(show())
        addCommand(EmptyCommand())
    }

    override fun onInit() {
        super.onInit()
        val a1 = ArenaActor(stage)
        a1.isVisible = false
        a1.name = "buben"
        a1.assetName = "grandpa"
        a1.setSkinName("grandpa")
        a1.setSkinNames(arrayOf("buben.skel"))
        a1.setIdleAnimation("animation")
        a1.scale = 1f
        // buben is assigned synchronously on the next line, so playBuben can find it even before
        // loading completes; only adding it to the container waits for the load.
        a1.loadAsync { _ -> attachBuben(a1) }
        buben = a1
    }

    override fun onEvent(event: AnimationProvider.Event) {
    }

    override fun onDispose() {
        arena.removeListener(this)
        // Detaching only when it is attached avoids detaching an actor grandpa does not hold.
        findBuben()?.let { if (grandpa.hasAttachedActor(it)) grandpa.detachActor(it) }
        sound.dispose()
    }

    override fun initScene() {
        val s1 = skin.soundManager.getSound("village/shaman.ogg")
        s1.load()
        sound = s1
        setDirection(2)
        playBuben(1)
        // With flag 1 set, grandpa is placed at the random point (radius 50) directly; otherwise
        // he stands up and walks there through CommandGo.
        val p1 = Vector2(navigation.randomPoint(50).toVector2())
        if (hasFlag(1)) {
            moveToWorld(p1)
        } else {
            standUp()
            addCommand(CommandGo(p1))
        }

        if (!MpLogger.rd) {
            addCommand(PlayBlendedCommand("schaman/start"))
            addCommand(PlayBlendedCommand("schaman/idle"))
        }

        val a1 = PlayBlendedCommand("schaman/dance")
        if (!MpLogger.rd) {
            // The dance track's time is set to 2 seconds when the dance is entered, skipping its
            // opening.
            a1.onEntry({ setDefaultTrackTime(it) })
        }

        // Each sound event from the dance goes to playSound, which reacts only to the name "snd".
        a1.onSoundEvent(::playSound)
        addCommand(a1)
        // A coin flip adds one more idle after the dance in about half of the runs.
        if (dice.flip()) {
            addCommand(PlayBlendedCommand("schaman/idle"))
        }
    }

    override fun getRotationTrack(walkAnim: String, idle: Boolean): String? {
        // For these animations an idle pose uses "rotation/0" and a non-idle one gets no rotation
        // track at all.
        if (walkAnim in idleAnimations) {
            if (idle) {
                return "rotation/0"
            }
            return null
        }
        return super.getRotationTrack(walkAnim, idle)
    }

    /** Puts the buben into grandpa's hand [t] (1 or 2). */
    private fun playBuben(t: Int) {
        val buben = findBuben() ?: return
        // Detaching first lets the same actor move from hand_1 to hand_2 without being attached
        // twice.
        if (grandpa.hasAttachedActor(buben)) grandpa.detachActor(buben)
        // Both the bone and the slot are named after the hand, with buben shifted by bubenOffset,
        // which is (0, -25).
        grandpa.attachActor(buben, "hand_$t", "hand_$t", bubenOffset.x, bubenOffset.y)
    }

    private var buben: ArenaActor? = null

    private fun findBuben(): ArenaActor? = buben


    // Starts the dance at frame 60 of a 30 fps track
    private fun setDefaultTrackTime(track: SpineTrackEntry) {
        track.setTrackTime(60 / 30f)
    }

    private fun playSound(name: String) {
        if (name == "snd") {
            soundPlayer.playSound(sound)
        }
    }

    private fun onFinishScript(script: ArenaCommand) {
        playBuben(2)
    }

    private fun attachBuben(actor: ArenaActor) {
        // The actor goes into the skin container only when colour is disabled.
        if (!skin.colorEnabled) {
            skin.container.addChild(actor)
        }
    }

    companion object {
        private val bubenOffset = Vector2(0f, -25f)
    }
}
