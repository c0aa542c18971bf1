/*
 * Runs the village house door as a Spine actor. doInit builds it, doAttach places it and
 * subscribes to culture changes so the skin follows the culture, and doDetach undoes both. A tap
 * calls updateDoorState: if grandpa.isInside() is not true and he is not busy, it plays a full
 * open, idle and close sequence on track 0; otherwise it asks grandpa to exit. Track listeners
 * turn event types 0, 3 and 5 into changes to the house's shared doorState and into door sounds.
 */
package yo.nativeland.village

import rs.core.random.SeededRandom
import rs.core.severe
import rs.core.task.Task
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.context.Culture
import yo.lib.mp.gl.landscape.context.CultureController
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.nativeland.village.house.DoorState

class DoorScene : LandscapePart() {
    lateinit var actor: SpineActor

    /**
     * Open and close sounds each draw from their own generator with the same seed, so each keeps
     * its own repeatable sequence of sound indices.
     */
    private val openRandom = SeededRandom(2)

    private val closeRandom = SeededRandom(2)

    val arena: VillageArena
        get() {
            return landscape.arena
        }
    val spineObject: SpineObject
        get() {
            return this.actor.spineObject
        }
    override val landscape: VillageLandscape
        get() {
            return super.landscape as VillageLandscape
        }
    private val doorState: DoorState
        get() {
            return landscape.house.doorState
        }

    val leftEdge: Float
        get() {
            // Navigation node 2's x minus 100; a node at x = 400 gives 300.
            return arena.navigation.getNode(2).position.toArray()[0] - 100.0F
        }

    val isIdleComplete: Boolean
        get() {
            // True when track 0 is empty or unnamed; otherwise true only when the current entry is
            // "idle" and complete.
            val current = spineObject.state.getCurrent(0)
            if (current == null) {
                return true
            }
            val animationName = current.animationName
            if (animationName == null) {
                return true
            }
            return animationName == "idle" && current.isComplete()
        }

    val isDoorOpen: Boolean
        get() {
            return this.doorState.isOpen()
        }

    protected override fun doCreatePreloadTask(): Task? {
        return this.actor.load { }
    }

    protected override fun doDetach() {
        container.removeChild(this.actor)
        parentLandscape.context.cultureController.onChange.remove(::onCultureChange)
    }

    protected override fun doDispose() {
        this.actor.spineObject.dispose()
    }

    protected override fun doInit() {
        val door = ArenaActor(this.arena)
        door.setName("door")
        door.skinName = "grandpa"
        door.setSkinFamily("grandpa")
        door.skinNames = arrayOf("door.skel")
        door.setZOrderUpdateEnabled(true)
        door.setScale(1.046875f)
        door.setIdleAnimation("idle")
        door.setInteractive(true)

        this.actor = door
        // Every tap goes through updateDoorState.
        this.actor.onTap.add { this.updateDoorState() }
    }

    protected override fun doAttach() {
        val door = this.actor
        door.setWorldX(-103.0f)
        door.setWorldY(0.0f)
        door.setWorldZ(1218.0f)
        door.setVisible(true)
        // The skin is set from the current culture before the actor joins the container; later
        // changes arrive only through onCultureChange.
        this.updateSkin()
        door.bounds.copyFrom(door.boundsAnimated)
        // A zero default mix makes switches between door animations cut instead of blending.
        this.spineObject.setDefaultMix(0.0f)
        parentLandscape.context.cultureController.onChange.add(::onCultureChange)
        container.addChild(this.actor)
    }

    fun hasAnimation(animationName: String): Boolean {
        return spineObject.state.hasAnimation(animationName)
    }

    fun playOpenAnimation() {
        // Event type 0 marks the door open and plays a sound; type 3 runs onOpenEnd, which changes
        // nothing.
        spineObject.setAnimation(0, "open", false).setListener { _, type, _, _ ->
            when (type) {
                0 -> {
                    this.onOpenStart()
                }
            }
            when (type) {
                3 -> this.onOpenEnd()
            }
        }
    }

    fun playCloseAnimation() {
        // Event type 3 marks the door closed and puts track 0 back on "idle"; type 0 only plays
        // the close sound.
        spineObject.setAnimation(0, "close", false).setListener { _, type, _, _ ->
            when (type) {
                0 -> {
                    this.onCloseStart()
                }
            }
            when (type) {
                3 -> this.onCloseComplete()
            }
        }
    }

    fun updateDoorState() {
        if (this.arena.grandpa.isInside() != true) {
            if (!this.arena.grandpa.isBusy) {
                // Taps stay off until onQueuedTrackEvent sees close_full report type 3.
                this.actor.setInteractive(false)
                // Only this first call replaces the track; the next four are queued behind it in
                // order. A busy grandpa makes the tap do nothing.
                this.playAnimation("open_full", 1.0f)
                this.playAnimation("idle_full", 1.0f, true)
                this.playAnimation("idle_full", 1.0f, true)
                this.playAnimation("close_full", 1.0f, true)
                this.playAnimation("idle", 1.0f, true)
            }
            return
        }
        // If an exit is already requested, nothing more is requested.
        if (this.arena.grandpa.exitRequested.value as Boolean) {
            return
        }
        this.arena.grandpa.requestExit()
    }

    private fun onCultureChange(controller: CultureController) {
        this.updateSkin()
    }

    fun playAnimation(animName: String, timeScale: Float, queue: Boolean = false): SpineTrackEntry? {
        val entry = spineObject.setAnimation(0, animName, false, queue)
        // A missing animation is logged, and the call returns null without setting a listener.
        if (entry.isNull()) {
            severe("===" + this.actor.getName() + ": No door animation \"" + animName + "\" track:0")
            return null
        }
        entry.setTimeScale(timeScale)
        attachListener(queue, entry, animName) { eventType, eventName -> this.onAnimationEvent(eventType, eventName) }
        // Advancing by zero seconds applies the new entry before the next regular update.
        this.spineObject.update(0.0f)
        return entry
    }

    // Type 5 carries a named Spine event from the door animations
    private fun onAnimationEvent(eventType: Int, eventName: String) {
        // Each of the six eventNames entries triggers one handler; other types and names are
        // ignored.
        when (eventType) {
            5 -> {
                if (eventName == this.eventNames[0]) {
                    this.onOpenStart()
                }
                if (eventName == this.eventNames[1]) {
                    this.onOpenEnd()
                }
                if (eventName == this.eventNames[2]) {
                    this.onCloseStart()
                }
                if (eventName == this.eventNames[3]) {
                    this.onCloseEnd()
                }
                if (eventName == this.eventNames[4]) {
                    this.playKnockSound()
                }
                if (eventName == this.eventNames[5]) {
                    this.playSlamSound()
                }
            }
        }
    }

    // A queued entry reports its own start; an immediate one reports it right away
    private fun attachListener(queue: Boolean, entry: SpineTrackEntry, animName: String, handler: (Int, String) -> Unit) {
        when {
            // Queued entries forward types 0, 3 and 5 and re-enable taps after close_full;
            // immediate ones forward only 3 and 5.
            queue -> entry.setListener { state, type, trackEntry, name -> this.onQueuedTrackEvent(animName, state, type, handler, trackEntry, name) }
            else -> {
                handler(0, "")
                entry.setListener { state, type, trackEntry, name -> this.onTrackEvent(handler, state, type, trackEntry, name) }
            }
        }
    }

    /**
     * Order matters: onAnimationEvent matches by index, from 0 for open_start to 5 for slam.
     */
    private val eventNames = arrayOf("open_start", "open_end", "close_start", "close_end", "knock", "slam")
    private fun playKnockSound() {
        this.arena.soundManager.playSound("village/knock.ogg", 0.3f, 0.0f)
    }

    private fun playSlamSound() {
        this.arena.soundManager.playSound("village/slam.ogg", 0.3f, 0.0f)
    }

    private fun onCloseComplete() {
        // Also used by playCloseAnimation's completion; onCloseEnd, run by the close_end event,
        // does the same.
        this.doorState.setOpen(false)
        spineObject.setAnimation(0, "idle", false)
    }

    private fun onOpenEnd() {
    }

    private fun onCloseEnd() {
        this.doorState.setOpen(false)
        spineObject.setAnimation(0, "idle", false)
    }

    private fun onOpenStart() {
        this.doorState.setOpen(true)
        // nextInt(5) gives 0 to 4, so a draw of 2 plays door_open_3.ogg.
        val soundIndex = this.openRandom.nextInt(5) + 1
        this.arena.soundManager.playSound("village/door_open_$soundIndex.ogg", 0.05f, 0.0f)
    }

    private fun onCloseStart() {
        // Closing never changes doorState here; the door counts as closed only at close end or
        // completion.
        val soundIndex = this.closeRandom.nextInt(5) + 1
        this.arena.soundManager.playSound("village/door_close_$soundIndex.ogg", 0.05f, 0.0f)
    }

    fun resetToIdle() {
        // Whatever is playing, the door returns to idle and is marked closed.
        spineObject.setAnimation(0, "idle", false)
        spineObject.update(0.0f)
        this.doorState.setOpen(false)
    }

    private fun updateSkin() {
        val culture = parentLandscape.context.cultureController.culture
        // Culture.WEST gives "american", every other culture "russian".
        this.actor.skin = if (culture == Culture.WEST) "american" else "russian"
    }

    private fun onTrackEvent(handler: (Int, String) -> Unit, state: SpineAnimationState, type: Int, trackEntry: SpineTrackEntry, name: String) {
        // Start events (type 0) are dropped for immediate entries, because attachListener already
        // reported their start.
        if (type == 3 || type == 5) {
            handler(type, name)
        }
    }

    private fun onQueuedTrackEvent(animName: String, state: SpineAnimationState, type: Int, handler: (Int, String) -> Unit, trackEntry: SpineTrackEntry, name: String) {
        when (type) {
            0 -> handler(type, name)
            3 -> {
                if (animName == "close_full") {
                    this.actor.setInteractive(true)
                }
                handler(type, name)
            }
            5 -> handler(type, name)
        }
    }
}
