/*
 * Drives a Moroz riding across the village. onInit picks skin, lane and direction, starts a bell
 * sound and queues RideUpdate and then GoneCommand. On each tick RideUpdate schedules a greeting
 * once the Moroz is visible and tracks the prepared gift until the Moroz passes a computed point.
 * It then plays the Snegurka track and, after a timer, hands the gift to MorozGiftDrop. Pause
 * changes and stop are forwarded to the bell sound.
 */
package yo.nativeland.village.moroz

import rs.core.DirectionUtil
import rs.core.MpLogger
import rs.core.random.WeightedRandom
import rs.core.time.TimeUtil
import rs.lib.mp.math.Vector2
import rs.lib.mp.pixi.TouchEvent
import rs.lib.mp.sound.SoundChannel
import rs.lib.mp.sound.SoundFactory
import yo.nativeland.village.commands.GoneCommand
import yo.nativeland.village.commands.TickCommand
import yo.nativeland.village.map.VillageLevel
import kotlin.random.Random

class MorozRideThrough : GiftGreetingSequence("moroz_ride_through") {

    /**
     * Places the prepared gift at the Moroz's x plus giftOffset, scaled by size and facing, and
     * starts MorozGiftDrop on it. It then clears the field so later ticks stop steering the gift.
     * checkNotNull throws if no gift is held.
     */
    private fun spawnGift() {
        val giftPos = Vector2(
            moroz.worldX + moroz.directionSign * moroz.sizeMultiplier * giftOffset.x,
            0f
        )
        val gift = checkNotNull(gift)
        gift.direction = actor.direction
        gift.setWorldPositionXY(giftPos)
        gift.levelSpot = moroz.levelSpot
        gift.runScript(MorozGiftDrop(moroz))
        this.gift = null
    }

    var roadOnly: Boolean = false
        /**
         * JvmName renames the generated setter so it does not clash on the JVM with the explicit
         * setRoadOnly function.
         */
        @JvmName("assignRoadOnly") set
    fun setRoadOnly(value: Boolean) { roadOnly = value }

    private val moroz get() = actor as Moroz

    private fun sayGreeting() {
        greeting?.cancel()
        // Half the time a seasonal line is picked, chosen by whether getMonth(now) + 1 equals 1;
        // otherwise the core greeting plays. Any running greeting is cancelled first.
        val name = if (Random.nextFloat() < 0.5f) {
            if (TimeUtil.getMonth(TimeUtil.now()) + 1 == 1) "village/moroz_s_novym_godom"
            else "village/moroz_s_nastupajuschim"
        } else "core/moroz-01"
        val request = SoundGreeting("moroz/hello", name)
        request.setVolume(1f)
        request.attachTo(actor)
        request.play()
        startGreeting(request)
    }

    private fun playSnegurka() {
        moroz.playTrackAnimation(3, "moroz/snegurka")
    }

    private inner class RideUpdate : TickCommand() {
        init {
            isFinished = true
        }

        private var arrived = false
        /**
         * A greetingTimer value of -1 means it is idle.
         */
        private var greetingTimer: Long = -1

        override fun update(delta: Float) {
            super.update(delta)
            if (!arrived && actor.getVisibleXRange().contains(actor.worldX)) {
                arrived = true
                // Chosen once, on the first tick the Moroz is inside its visible range. On the
                // road the delay is 500 ms when roadOnly is set or on a 20% chance, otherwise
                // there is no greeting. Off the road the delay is a random 1000 to 5000 ms.
                greetingTimer = if (moroz.levelSpot == VillageLevel.Spot.ROAD) {
                    if (roadOnly || Random.nextFloat() < 0.2f) 500L else -1L
                } else LongRange(1000, 5000).random()
            }
            greetingTimer.let {
                if (it != -1L) {
                    greetingTimer = it - (delta * 1000).toLong()
                    if (greetingTimer < 0) {
                        greetingTimer = -1L
                        sayGreeting()
                    }
                }
            }
            if (giftTimer != -1L) {
                giftTimer -= (delta * 1000).toLong()
                if (giftTimer < 0) {
                    giftTimer = -1L
                    spawnGift()
                }
            }
            // Once the moroz has passed the point where the gift must land, start the Snegurka animation
            gift?.takeIf { rideActive }?.let { gift ->
                gift.direction = actor.direction
                val fps = 30
                // With fps 30 this is 1000 ms, so skipDuration equals duration / 1000 * 1000. The
                // same 1000 ms becomes the delay before spawnGift.
                val msSkipped = (30 * 1000 / fps).toLong()
                val duration = moroz.duration
                val skipDuration = duration / 1000 * msSkipped
                val giftXOnEnd = -actor.directionSign * (
                    skipDuration -
                        landingX +
                        actor.sizeMultiplier * (giftOffset.x + -1432f)
                    )
                // d is how far the Moroz is beyond giftXOnEnd along its direction. Once d is
                // positive, tracking ends, the Snegurka track plays and giftTimer is armed.
                val d = (actor.worldX - giftXOnEnd) * actor.directionSign
                if (d > 0) {
                    rideActive = false
                    playSnegurka()
                    giftTimer = msSkipped
                }
            }
            stateMachine.updateSound(soundLoop, 3f)
        }
    }

    override fun onEventReceived(e: TouchEvent) {
        sayGreeting()
    }

    private lateinit var soundLoop: SoundChannel
    private var rideActive = false
    private var landingX: Float = 0f
    private var giftTimer: Long = -1

    private fun updateSoundLoop() {
        // Pause changes can arrive before onInit assigns the loop; until then they do nothing.
        if (::soundLoop.isInitialized) {
            soundLoop.setPaused(isPaused)
        }
    }

    override fun onPauseChanged(value: Boolean) {
        updateSoundLoop()
    }

    override fun onInit() {
        stopMovement()
        moroz.skin2 = if (walkPreset == "winter") "moroz" else "moroz_wheels"
        moroz.levelSpot = if (roadOnly) {
            VillageLevel.Spot.ROAD
        } else {
            // Without roadOnly the road has weight 3 against 1, which gives 75% road and 25%
            // backyard.
            WeightedRandom(
                arrayOf(
                    3f to VillageLevel.Spot.ROAD,
                    1f to VillageLevel.Spot.BACKYARD
                )
            ).next()
        }
        actor.direction = DirectionUtil.random()
        moroz.walkRange = 230f
        moroz.showPivots = true
        moroz.updateSignal()
        if (!hasFlag(1)) {
            // Unless flag 1 is set, the Moroz starts approachDistance behind its path. For
            // example, with direction sign +1 it starts 1000 units further left.
            actor.worldX -= DirectionUtil.toSign(direction) * approachDistance
        }
        arenaActor.setSpeed(approachDistance)
        // A gift is prepared only on the road, and only when the registry has no active gift or
        // MpLogger.rd is set. rideActive enables the tracking block in RideUpdate.
        if (MpLogger.rd || !villageArena.giftRegistry.hasActiveGift()) {
            if (moroz.levelSpot == VillageLevel.Spot.ROAD) {
                rideActive = true
                prepareGift()
            }
        }
        landingX = GiftLandingArea.getXRange().random()
        val sound = SoundFactory.create(view.context.soundManager, "village/trojka_bells.ogg")
        sound.play()
        soundLoop = sound
        updateSoundLoop()
        addCommand(RideUpdate())
        addCommand(GoneCommand())
    }

    override fun onStop() {
        soundLoop.stop()
    }

    companion object {
        private val giftOffset = Vector2(-1097f, 0f)
        private const val approachDistance = 1000f
    }
}
