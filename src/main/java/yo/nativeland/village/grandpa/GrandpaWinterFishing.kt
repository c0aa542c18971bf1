/*
 * Runs the grandpa's winter ice-fishing scene, which is offered only in winter when the
 * environment is not restricted. doInit preloads the sounds, marks the provider with a sticky
 * "fishing" event and either resumes at position 40 or queues the walk-in, hole drilling and start
 * animations. Each time selectNextAction is called it picks one random idle, sleep, fail or
 * success step until the sleep threshold passes, then queues the walk-away sequence. A sticky
 * "fishing_sleep" event marks the sleeping state, and a FishingCat request received through
 * onEvent keeps the grandpa asleep. The inner commands attach a fish or garbage and play sounds on
 * animation events, and onCommandFinish clears those attachments again.
 */
package yo.nativeland.village.grandpa

import kotlin.random.Random
import rs.lib.mp.color.ColorTransformUtil
import rs.lib.mp.color.Oscillator
import rs.lib.mp.math.MathUtil
import rs.lib.mp.math.Vector2
import rs.lib.mp.math.Vector4
import rs.lib.mp.sound.Sound
import yo.lib.mp.gl.landscape.arena.AnimationProvider
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.EndCommand
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand
import yo.nativeland.village.cat.FishingCat
import yo.nativeland.village.commands.MoveToCommand
import yo.nativeland.village.commands.ClearCommand
import yo.nativeland.village.human.HumanAction

class GrandpaWinterFishing : GrandpaBaseScene("grandpa_winter_fishing"), AnimationProvider.Listener {

    /**
     * Set to true when a FishingCat asks to interact; after that every sleeping turn continues the
     * sleep instead of rolling to wake up.
     */
    private var interactionRequested = false
    private lateinit var soundFloat: Sound
    private lateinit var soundFishBucket: Sound
    private lateinit var soundDrinkingCola: Sound
    private lateinit var soundCan: Sound
    /**
     * Chosen when a success animation starts; update reads it to decide whether the gold fish
     * lighting runs.
     */
    private var fishKind = ""

    /**
     * The sticky marker is removed before the wake-up animation is queued, so the next
     * isSet("fishing_sleep") check is false.
     */
    private fun finishSleep() {
        animationProvider.removeSticky("fishing_sleep")
        addPlay("fishing/winter/sleep/finish")
    }

    private fun startSleep() {
        // Because the event is sticky it stays set, and isSet("fishing_sleep") returns true until
        // finishSleep removes it.
        animationProvider.dispatch(AnimationProvider.Event("fishing_sleep", this, isSticky = true))
        addPlay("fishing/winter/sleep/start")
    }

    /**
     * Empty names clear the fish, garbage and glare attachments, so an item held in one command
     * does not carry over into the next.
     */
    override fun onCommandFinish(v: ArenaCommand) {
        getVisiblePerson().setAttachment("garbage", "")
        getVisiblePerson().setAttachment("fish", "")
        getVisiblePerson().setAttachment("fx_0003_glare_3", "")
        super.onCommandFinish(v)
    }

    /**
     * Takes the bucket item back from the grandpa and releases the sounds loaded in doInit.
     */
    override fun doDispose() {
        grandpaActor().removeItem("bucket")
        soundDrinkingCola.dispose()
        soundFishBucket.dispose()
        soundCan.dispose()
    }

    override fun acceptsBaseAnimation(baseAnim: String): Boolean {
        return false
    }

    override val isAvailable: Boolean get() {
        return !environment().isRestricted() && season() == "winter"
    }

    /**
     * Only "interaction_request" events are acted on, and checkNotNull throws if the sender is
     * null. For a FishingCat the grandpa must already be asleep, otherwise check throws; the reply
     * is an "interaction_response" event carrying 1.
     */
    fun onInteractionRequest(event: AnimationProvider.Event) {
        if (event.type() == "interaction_request") {
            when (checkNotNull(event.sender())) {
                is FishingCat -> {
                    interactionRequested = true
                    check(animationProvider.isSet("fishing_sleep"))
                    animationProvider.dispatch(AnimationProvider.Event("interaction_response", this, 1))
                }
                else -> {}
            }
        }
    }

    override fun onEvent(value: AnimationProvider.Event) {
        val e = value
        onInteractionRequest(e)
    }

    override fun selectNextAction() {
        // Once the scene has run past the sleep threshold, the sticky "fishing" marker is dropped
        // and the leaving sequence replaces any further random choice.
        if (elapsedSeconds > GrandpaFishScript.sleepThreshold()) {
            animationProvider.removeSticky("fishing")
            addSleepCommands()
            return
        }
        if (animationProvider.isSet("fishing_sleep")) {
            // Keep sleeping once a cat has asked to interact, otherwise with 80% probability
            if (interactionRequested || Random.nextFloat() < 0.8f) {
                addCommand(SleepAnimationCommand())
                return
            }
            // When the sleeper wakes, the wake-up animation is queued and execution falls through,
            // so a new random action follows it in the same call.
            finishSleep()
        }

        // Each branch draws a fresh number, so the chances multiply: idle 0.5, start sleep 0.5×0.3
        // = 0.15, fail 0.5×0.7×0.3 = 0.105 (of which 30% is the cola variant), and success
        // 0.5×0.7×0.7 = 0.245.
        if (Random.nextFloat() < 0.5f) {
            addCommand(PlayAnimationCommand("fishing/winter/idle"))
        } else if (Random.nextFloat() < 0.3f) {
            startSleep()
        } else if (Random.nextFloat() < 0.3f) {
            if (Random.nextFloat() < 0.3f) {
                addCommand(FailAnimationCommand("fishing/winter/fail_cola"))
            } else {
                addCommand(FailAnimationCommand("fishing/winter/fail"))
            }
        } else {
            addCommand(PlayAnimationCommand("fishing/winter/success"))
        }
    }

    /**
     * Plays the finish animation, walks to position 2, then runs the clear, show and end commands
     * in that order.
     */
    private fun addSleepCommands() {
        addCommand(PlayAnimationCommand("fishing/winter/finish"))
        addCommand(MoveToCommand(2))
        addCommand(ClearCommand())
        addCommand(createShowCommand())
        addCommand(EndCommand())
    }

    override fun doDetach() {
        animationProvider.removeListener(this)
    }

    override fun doAttach() {
        // Listens only for "interaction_request" while the scene is attached; doDetach removes the
        // listener.
        animationProvider.addListener("interaction_request", this)
    }

    override fun doCreate() {
        super.doCreate()
        // The bucket actor starts hidden and is added to the landscape container only if the view
        // has not been disposed by the time the async load completes.
        val bucket = ArenaActor(arenaContext())
        bucket.isVisible = false
        bucket.name = "bucket"
        bucket.assetName = "grandpa"
        bucket.skinName = "grandpa"
        bucket.skinNames = arrayOf("bucket.skel")
        bucket.setIdleAnimation("animation")
        bucket.setScale(1f)
        bucket.loadAsync { _ ->
            if (!landscapeView().isDisposed) {
                landscapeView().container().addChild(bucket)
            }
        }
    }

    override fun doInit() {
        soundFloat = landscapeView().soundManager().getSound("village/float.ogg")
        soundFloat.preload()

        soundFishBucket = landscapeView().soundManager().getSound("village/fish_bucket.ogg")
        soundFishBucket.preload()

        soundDrinkingCola = landscapeView().soundManager().getSound("village/drinking_cola.ogg")
        soundDrinkingCola.preload()

        soundCan = landscapeView().soundManager().getSound("village/can.ogg")
        soundCan.preload()

        // The sticky "fishing" marker stays set for the whole fishing phase and is removed in
        // selectNextAction just before the grandpa leaves.
        animationProvider.dispatch(AnimationProvider.Event("fishing", this, isSticky = true))

        // Resuming in state 1 puts the grandpa straight at position 40 and skips the bucket, the
        // walk-in and the hole drilling.
        if (isInState(1)) {
            setPosition(40)
            enterState(1)
            return
        }

        // The grandpa carries the bucket on the walk in; the "fishing/winter/start" command
        // removes it again.
        grandpa().addItem(2, 2, "bucket", null, 0f, 1f, Vector2(0f, -40f))
        resetPose()
        addCommand(MoveToCommand(40))
        addCommand(HumanAction.StandCommand(1))
        addCommand(PlayAnimationCommand("fishing/winter/start"))
        addCommand(PlayAnimationCommand("fishing/winter/drill_hole"))
        addCommand(PlayAnimationCommand("fishing/winter/start_2"))
    }

    override fun getMixDuration(cur: String, next: String): Float {
        // These animations start with no blend from the previous pose; every other pair keeps the
        // base mix duration.
        if (next in listOf("fishing/winter/start", "fishing/winter/success", "fishing/winter/fail", "fishing/winter/fail_cola")) {
            return 0f
        }
        return super.getMixDuration(cur, next)
    }

    /**
     * Plays the named animation once on track 0; checkNotNull throws if the controller returns no
     * entry.
     */
    inner class PlayAnimationCommand(private val animationName: String): ArenaCommand() {
        private val actionName = "action(${animationName})"
        override fun start() {
            val entry = checkNotNull(animationController().playAnimation(0, animationName, false))
            when (animationName) {
                "fishing/winter/start" -> {
                    grandpa().removeItem("bucket")
                }
                "fishing/winter/success" -> {
                    fishKind = GrandpaFishScript.fishKinds().random()
                    val twitchSound = landscapeView().soundManager().getSound("village/fish_twitch_loop.ogg")
                    twitchSound.preload()
                    // Only events of type 5 are handled, and their names "water_catch", "bucket"
                    // and "snd" select the float, bucket and twitch sounds.
                    entry.setListener { _, eventType, _, name ->
                        if (eventType == 5) {
                            when (name) {
                                "water_catch" -> {
                                    soundController().playSound(soundFloat, volume = 2f)
                                }
                                "bucket" -> {
                                    soundController().playSound(soundFishBucket, volume = 4f)
                                }
                                "snd" -> {
                                    soundController().playSound(twitchSound, volume = 2f)
                                }
                            }
                        }
                    }
                    getVisiblePerson().setAttachment("fish", fishKind)
                    // Only the last fish kind in the list also gets the glare attachment.
                    if (fishKind == GrandpaFishScript.fishKinds().last()) {
                        getVisiblePerson().setAttachment("fx_0003_glare_3", "fx_0003_glare_1")
                    }
                }
            }
        }

        override fun update(delta: Float) {
            // The gold fish glares and casts a golden glow
            if (animationName == "fishing/winter/success" && fishKind == "gold_fish") {
                val frame = 185
                val time = frame / 30f
                val entry = checkNotNull(spineState().tracks()[0])
                val elapsed = 0.5f
                val naturalGlareFrame = 60f
                val p = Oscillator.value(elapsedSeconds, naturalGlareFrame, elapsed)
                // The copy keeps the "light" result apart from the request transform that is
                // reused below for the ground tint.
                val lightTransform = ColorTransformUtil.copy(getVisiblePerson().requestColorTransform())
                landscapeContext().lighting().applyColor(lightTransform, actor().distanceMeters, "light")
                val fishTransform = ColorTransformUtil.multiply(lightTransform, Vector4(1f, 1f, 1f, p))
                val trackTime = entry.getTrackTime()
                if (trackTime < time) {
                    val glareTransform = ColorTransformUtil.multiply(fishTransform, Vector4(1f, 1f, 1f, 0.75f))
                    getVisiblePerson().setSlotColorTransform("fish", fishTransform, true)
                    getVisiblePerson().setSlotColorTransform("fx_0003_glare_3", glareTransform, true)
                }
                val glow = MathUtil.progress(64 / 30f, 213 / 30f, trackTime)
                val groundTransform = getVisiblePerson().requestColorTransform()
                val glowColor = Vector4(1f, 0.9f, 0.3f, p * glow * 0.5f)
                landscapeContext().lighting().applyColor(groundTransform, actor().distanceMeters, "ground")
                groundTransform[0] += glowColor.data()[0] * glowColor.data()[3]
                groundTransform[1] += glowColor.data()[1] * glowColor.data()[3]
                groundTransform[2] += glowColor.data()[2] * glowColor.data()[3]
                getVisiblePerson().applyColorTransform()
            }

            // The callback puts the bucket back in the grandpa's hands only for the finish
            // animation.
            updateTrack(0, delta) {
                if (animationName == "fishing/winter/finish") {
                    grandpa().addItem(2, 2, "bucket", null, 0f, 1f, Vector2(0f, -40f))
                }
            }
        }

        /**
         * Reports the command as "action(" plus the animation name plus ")".
         */
        override val name2: String get() = actionName

    }

    inner class SleepAnimationCommand(): PlayBlendedCommand("fishing/winter/sleep/default") {

        private val sleepName = "fishing/winter/sleep/default"
        override val name2: String get() = sleepName
        override fun start() {
            // The snore sound starts before the blended default sleep animation begins.
            soundController().playSoundFile("snore.ogg")
            super.start()
        }
    }

    inner class FailAnimationCommand(animationName: String): PlayBlendedCommand(animationName) {
        private val commandName = "fishingFail"
        override fun start() {
            super.start()

            // The cola fail always shows "cola"; any other fail shows a random can name.
            val garbage = if (animationName == "fishing/winter/fail_cola") "cola" else GrandpaFishScript.cans().random()
            getVisiblePerson().setAttachment("garbage", garbage)
            val entry = trackEntry()
            // The listener is attached only when a track entry exists.
            entry?.setListener { _, eventType, _, name ->
                if (eventType == 5) {
                    when (name) {
                        "throw" -> {
                            soundController().playSound(landscapeView().soundManager().getSound("village/eeh.ogg"), volume = 1f)
                        }
                        "drinking_cola" -> {
                            soundController().playSound(landscapeView().soundManager().getSound("village/drinking_cola.ogg"), volume = 2f)
                        }
                        "water_catch" -> {
                            soundController().playSound(soundFloat, volume = 2f)
                        }
                    }
                }
                // On event type 2, the can sound plays only when the garbage is "banka" or "cola".
                if (eventType == 2) {
                    when (garbage) {
                        "banka", "cola" -> {
                            soundController().playSound(soundCan, volume = 1f)
                        }
                    }
                }
            }
        }
        override val name2: String get() = commandName
    }

    companion object
}
