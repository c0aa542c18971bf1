/*
 * Drives a Santa flying from one screen edge to the other at a random altitude with a slight tilt.
 * onInit may prepare a gift, then queues SantaFlyUpdate, a 2000 ms wait, a callback that drops the
 * prepared gift through SantaGiftDrop at a random road x, and GoneCommand. During the flight
 * SantaFlyUpdate greets after 2500 ms and keeps spawning decorative gift boxes on a random timer.
 * Once Santa is past the exit it throws one big box with the prepared gift's variant. Each box is
 * registered and is later removed when its animation reports event 3.
 */
package yo.nativeland.village.moroz

import rs.core.DirectionUtil
import rs.core.MathUtil
import rs.core.Range
import rs.core.random.RandomUtil
import rs.core.random.WeightedRandom
import rs.lib.mp.math.Vector2
import rs.lib.mp.math.Vector3
import rs.lib.mp.pixi.TouchEvent
import rs.lib.mp.spine.SpineTrackEntry
import yo.nativeland.village.commands.GoneCommand
import kotlin.math.sin
import kotlin.random.Random

class SantaFlyThrough : GiftGreetingSequence("santa_fly_through") {

    /**
     * Creates a decorative box that is placed and shown only after its assets load, and skipped if
     * it was disposed first. Its offset from Santa is giftOffset scaled by size, with x also
     * flipped by facing.
     */
    private fun spawnGiftBox(animName: String, variant: Int) {
        val gift = Gift(villageArena)
        gift.addToArena()
        gift.direction = santa.direction
        gift.variant = variant
        gift.state = Gift.GiftState.AIR
        gift.runAfterLoad {
            if (gift.isDisposed) return@runAfterLoad
            stateMachine.play("village/pop", volume = 4f)
            it.isVisible = true
            gift.setWorldPosition(santa.worldPosition)
            gift.worldX += santa.directionSign * santa.sizeMultiplier * giftOffset.x
            gift.worldY += santa.sizeMultiplier * giftOffset.y
            gift.playAnimation(animName).setListener { _, type, _, _ ->
                // Remove the gift when the animation reports event 3
                if (type == 3) {
                    // Removal is posted to the gift's thread and rechecks isDisposed, so a box
                    // already disposed is not removed twice.
                    gift.threadController.post {
                        if (!gift.isDisposed) {
                            villageArena.giftRegistry.removeGift(gift)
                            gift.dispose()
                        }
                    }
                }
            }
        }
        villageArena.giftRegistry.addGift(gift)
    }

    /**
     * Starts SantaGiftDrop with a randomly picked hard or magic animation, then clears the field
     * so the gift drops only once. checkNotNull throws when no gift is held.
     */
    private fun spawnGift(landingPos: Vector2) {
        val gift = checkNotNull(gift)
        gift.runScript(
            SantaGiftDrop(
                listOf("gift_santa_hard", "gift_santa_magic").random(),
                landingPos
            ))
        this.gift = null
    }
    var doubleSpeed: Boolean = false
        /**
         * JvmName renames the generated setter so it does not clash on the JVM with the explicit
         * setDoubleSpeed function.
         */
        @JvmName("assignDoubleSpeed") set
    fun setDoubleSpeed(value: Boolean) { doubleSpeed = value }

    val santa: Santa get() = arenaActor as Santa

    private var giftPending = false

    private fun sayGreeting() {
        greeting?.cancel()
        val request = SoundGreeting("santa/hello", greetingSounds.next())
        request.setSoundStart(0L)
        request.attachTo(actor)
        request.setVolume(4f)
        // The volume of 4 becomes 8 when doubleSpeed is set.
        if (doubleSpeed) {
            request.setVolume(request.getVolume() * 2f)
        }
        request.play()
        startGreeting(request)
    }

    private inner class SantaFlyUpdate : FlightCommand(0.42000002f) {
        private lateinit var trackYMotion: SpineTrackEntry
        private lateinit var giftTimerRange: Range
        private var giftTimer: Long = 0
        private var greetingTimer = 2500L

        override fun start() {
            // The default gap is 300 to 1000 ms. With a 10% chance it is 100 to 200 ms; otherwise
            // a 50% chance gives 100 to 700 ms. Overall the ranges occur 45%, 10% and 45% of the
            // time.
            giftTimerRange = Range(300f, 1000f)
            if (Random.nextFloat() < 0.1f) {
                giftTimerRange = Range(100f, 200f)
            } else if (Random.nextFloat() < 0.5f) {
                giftTimerRange = Range(100f, 700f)
            }
            giftTimer = RandomUtil.randomIn(giftTimerRange).toLong()
            trackYMotion = actor.playTrackAnimation(2, "santa/track_y", true)
        }

        override fun stop() {
            trackYMotion.stop()
        }

        override fun update(delta: Float) {
            super.update(delta)
            if (greetingTimer != -1L) {
                greetingTimer -= (delta * 1000).toLong()
                if (greetingTimer < 0) {
                    greetingTimer = -1
                    sayGreeting()
                }
            }
            if (giftTimer != -1L) {
                giftTimer -= (delta * 1000).toLong()
                if (giftTimer < 0) {
                    // The timer is rearmed from the same range, so boxes keep appearing for the
                    // whole flight. The variant is one of 0 to 5.
                    giftTimer = RandomUtil.randomIn(giftTimerRange).toLong()
                    val names = Gift.getFlyAnimNames()
                    spawnGiftBox(names.random(), Random.nextInt(6))
                }
            }
            val relX = actor.worldX - actor.getExitX(actor.direction)
            // This is positive once Santa has moved beyond its exit x in its travel direction.
            // Clearing giftPending keeps the big box to a single spawn.
            val pastExit = actor.directionSign * relX
            if (pastExit > 0) {
                if (gift != null && giftPending) {
                    giftPending = false
                    spawnGiftBox("gift_santa_fly_big", checkNotNull(gift).variant)
                    return
                }
            }
        }
    }

    override fun onEventReceived(e: TouchEvent) {
        sayGreeting()
    }

    override fun onInit() {
        stopMovement()
        if (!villageArena.giftRegistry.hasActiveGift()) {
            giftPending = true
            prepareGift()
        }

        val projector = actor.requireProjector()
        actor.worldZ = flightZ.random()
        val y = altitudeRange.random()
        // The altitude is picked in screen space and unprojected to a world y at the chosen depth.
        actor.worldY = projector.unprojectY(y, actor.worldZ)
        actor.direction = DirectionUtil.random()
        // Santa starts at the edge opposite the way it faces, so it crosses the whole view.
        actor.worldX = arenaActor.getEdgeX(DirectionUtil.opposite(actor.direction))
        val command = SantaFlyUpdate()
        command.setAnimation("santa/loop")
        // The direction is normalized to length 1, with a tilt of at most ±2°. sin(2°) is about 0.035.
        command.setDirection(Vector3(DirectionUtil.toSign(actor.direction), sin(MathUtil.degToRad(RandomUtil.randomFloat(-2f, 2f))), 0f).normalize())
        addCommand(command)
        addWait(2000L)
        // The drop is queued only when a gift exists at this point. It runs after the flight
        // command and the 2000 ms wait queued before it.
        gift?.let {
            enqueueCallback { spawnGift(Vector2(GiftLandingArea.getXRange().random(), villageArena.map.road.z)) }
        }
        addCommand(GoneCommand())
    }

    companion object {
        private val greetingSounds = WeightedRandom(
            arrayOf(
                0.5f to "core/merry_christmas",
                0.5f to "core/hohoho"
            )
        )
        private val altitudeRange = Range(1050f, 1300f)
        private val flightZ = Range(1221f)
        private val giftOffset = Vector2(-1067f, -590f)
    }
}
