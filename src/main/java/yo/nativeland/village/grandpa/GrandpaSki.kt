/*
 * Runs a winter scene in which grandpa skis across the arena and, on each tick, re-enters from a
 * side chosen by his position. initScene places him with xOffset, which starts a MoveSki command
 * toward the far side. chooseAnim then queues a random ski animation two to four times, and the
 * end listener on the last queued entry may call chooseAnim again, so the animations chain on
 * their own. The actor's speed curve reads the current track time through speedForAnim, and
 * MoveSki adds a sideways part taken from getSpeedFactor. Animation-provider events switch to a
 * slower walk near the road and restore full speed once the tractor disappears.
 */
package yo.nativeland.village.grandpa

import kotlin.random.Random
import rs.core.DirectionUtil
import rs.core.mpLog
import rs.core.random.RandomUtil
import rs.lib.mp.math.Vector2
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.arena.AnimationProvider
import yo.lib.mp.gl.landscape.arena.ArenaSpot
import yo.lib.mp.gl.landscape.arena.FinishCommand
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.WaitCommand
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor.InertiaMode
import yo.nativeland.village.commands.ExitCommand
import yo.nativeland.village.map.VillageLevel.Spot

class GrandpaSki : GrandpaBaseScene("grandpa_ski"), AnimationProvider.Listener {
    private var variant: String? = null

    /**
     * Set by the beware_road event and cleared when the tractor disappears; while true, the
     * ski/walk push value drops from 4 to 2.
     */
    private var onRoad = false
    private var tickCount = 0
    private var currentAnim: String = "ski/push2"
    /**
     * chooseAnim picks uniformly from these three names.
     */
    private val animNames = arrayOf("ski/push2", "ski/walk2", "ski/walk")
    /**
     * Once tickCount reaches this limit, each later tick has a one-in-two chance to run
     * ExitCommand.
     */
    private var tickLimit = 4

    override fun isWinter(): Boolean {
        return !weather.isRaining && season == "winter"
    }

    /**
     * Grandpa faces away from xside, starts at sideX(xside) on the level of location, and MoveSki
     * is created with the opposite side's x.
     */
    private fun xOffset(xside: Int, location: Spot) {
        direction2 = DirectionUtil.opposite(xside)
        val spot = stage.map.levelOf(location)
        arenaActor.setLocation(location)

        arenaActor.setWorldZ(spot.z)
        actor.setWorldX(arenaActor.sideX(xside))
        runScript(MoveSki(arenaActor.sideX(DirectionUtil.opposite(xside))))
        updateSpeed()
    }

    private fun updateSpeed() {
        // Base speed is 0.25 times the sign of moveDirection, so push2 gives 3, walk2 gives 2 and
        // walk gives 1 in x; z is zeroed.
        val speed = DirectionUtil.sign(moveDirection) * 0.5f * 0.5f
        directionSet.velocity.data[2] = 0f
        directionSet.velocity.data[0] = speed * when (currentAnim) {
            "ski/push2" -> 12f
            "ski/walk2" -> 8f
            "ski/walk" -> 4f
            else -> 0f
        }
    }

    /**
     * Returns half the push value only while the track time lies in one of the animation's two
     * push phases, otherwise 0. For example, push2 at 0.2 s (frame 6) gives 12 × 0.5 = 6, while at
     * 1.0 s it gives 0. An unknown name yields NaN, and the call throws when track 0 has no entry.
     */
    private fun speedForAnim(name: String, ms: Float): Float {
        val ae = spineObject.state.getCurrent(0) ?: error("Required value was null.")
        val trackTime = ae.trackTime
        // Push phases of each animation, as frame ranges at 30 fps
        val v = when (name) {
            "ski/push2" -> {
                if (trackTime in 4 / 30f..13 / 30f || trackTime in 48 / 30f..60 / 30f) 12f else 0f
            }
            "ski/walk2" -> {
                if (trackTime in 4 / 30f..14 / 30f || trackTime in 33 / 30f..44 / 30f) 8f else 0f
            }
            "ski/walk" -> {
                if (trackTime in 10 / 30f..21 / 30f || trackTime in 32 / 30f..46 / 30f) (if (onRoad) 2f else 4f) else 0f
            }
            else -> {
                Float.NaN
            }
        }
        return v * 0.5f
    }

    override fun getSpeedFactor(): Float {
        val ae = spineObject.state.getCurrent(0) ?: return 0f
        val name = ae.animationName
        val trackTime = ae.trackTime
        // During ski/walk, the sideways factor swings to about -1 and then +1 across the two push
        // phases and stays near zero otherwise; with no current entry, it is 0.
        if (name == "ski/walk") {
            if (trackTime in 10 / 30f..21 / 30f) return -1.01f
            if (trackTime in 32 / 30f..43 / 30f) return 0.99f
            return -0.01f
        }
        return super.getSpeedFactor()
    }

    private fun playSound(i: Int, name: String, event: String) {
        // Only the snd event on track index 5 makes a sound; a name outside the three ski
        // animations throws.
        if (i != 5) return
        if (event != "snd") return
        val soundFile = when (name) {
            "ski/push2" -> "village/ski_long.ogg"
            "ski/walk" -> "village/ski_short.ogg"
            "ski/walk2" -> "village/ski_long.ogg"
            else -> error("Unexpected name")
        }
        soundController.play(soundFile, volume = 1f)
    }

    override fun onDispose() {
        arenaActor.setLocation(ArenaSpot.LocationId.DEFAULT.id)
        animationProvider.unsubscribe(this)
    }

    private fun randomSide(): Spot {
        return RandomUtil.pickWeighted(
            0.5f to Spot.ROAD, 0.5f to Spot.BACKYARD)
    }

    override fun initScene() {
        val dir = 1
        directionSet.setMode(InertiaMode.INERTIA)
        directionSet.setInertia(0.5f)
        directionSet.setLimited(false)
        arenaActor.speedCurve = { name, speed -> speedForAnim(name, speed) }
        // The run_through variant keeps the default outfit, always enters on the road from
        // direction 1 and queues a FinishCommand after the crossing, while other variants pick the
        // side and spot at random.
        grandpa.setOutfit(if (variant == "run_through") null else "sport2")
        stopMovement()
        if (variant == "run_through") {
            xOffset(dir, Spot.ROAD)
            runScript(FinishCommand())
        } else {
            xOffset(DirectionUtil.random(), randomSide())
        }
        animationProvider.subscribe("beware_road", this)
        animationProvider.subscribe("disappear", this)
        chooseAnim()
    }

    private fun chooseAnim() {
        currentAnim = animNames[random.nextInt(animNames.size)]
        // In run_through the random pick is overridden with push2 and nothing is queued, so this
        // call neither starts an animation chain nor plays sounds.
        if (variant == "run_through") {
            currentAnim = "ski/push2"
            return
        }
        // The upper bound of nextInt is exclusive, so the animation repeats two to four times.
        playAnimation(currentAnim, random.nextInt(2, 5))
    }

    private fun playAnimation(anim: String, count: Int) {
        currentAnim = anim

        // Queues count entries on track 0: the first count - 1 only play sounds, and the last also
        // carries the end listener that can restart chooseAnim. With count 3, that makes two plain
        // entries and one end entry.
        for (i in 0 until count - 1) {
            val entry = animTracks.setAnimation(0, anim, false, i > 0) ?: error("Required value was null.")
            entry.setListener { state, trackIndex, entry, event ->
                onAnimEvent(anim, state, trackIndex, entry, event)
            }
        }
        val last = animTracks.setAnimation(0, anim, false, true) ?: error("Required value was null.")
        last.setListener { state, trackIndex, entry, event ->
            onAnimEventEnd(anim, state, trackIndex, entry, event)
        }
    }

    private fun onAnimEvent(name: String, state: SpineAnimationState, trackIndex: Int, entry: SpineTrackEntry, event: String) {
        playSound(trackIndex, name, event)
    }

    private fun onAnimEventEnd(name: String, state: SpineAnimationState, trackIndex: Int, entry: SpineTrackEntry, event: String) {
        playSound(trackIndex, name, event)
        // Only an event reported on track index 3 restarts the animation choice.
        if (trackIndex == 3) {
            chooseAnim()
        }
    }

    override fun onTick() {
        // The next tick comes 5 to 15 seconds later; a grandpa right of x = 0 re-enters from
        // direction 2, otherwise from direction 1.
        delay = RandomUtil.nextLong(5000L, 15000L)
        val dir = if (actor.worldX > 0) 2 else 1
        xOffset(dir, randomSide())
        tickCount += 1
        if (tickCount >= tickLimit && Random.nextFloat() < 0.5f) {
            runScript(ExitCommand())
        }
    }

    /** Between two crossings grandpa waits, off screen, for the next re-entry. */
    override fun onThink() {
        addCommand(WaitCommand(timeToTick()))
    }

    fun setVariant(value: String?) {
        variant = value
    }

    override fun onEvent(event: AnimationProvider.Event) {
        if (isDebug) mpLog("===" + actor.getName() + ".onEvent(" + event.name + ")")
        val name = event.name
        // Near the road, the listener is removed from the actor's first track entry, and then four
        // rounds of the slow walk are queued.
        if (name == "beware_road") {
            onRoad = true
            arenaActor.trackEntries[0]?.removeListener()
            playAnimation("ski/walk", 4)
        } else if (name == "disappear") {
            // Only the tractor's disappearance clears onRoad; checkNotNull throws if the event
            // carries no script.
            if (checkNotNull(event.script).actor.getName() == "tractor") {
                onRoad = false
            }
        }
    }

    /**
     * Drives the script actor along x at speedScale in its facing direction, plus a perpendicular
     * y part scaled by getSpeedFactor and the sign of the move direction. The velocity eases
     * toward that target at the direction set's acceleration, and the command ends once the arena
     * actor is outside. targetX is used only in name2.
     */
    class MoveSki(private val targetX: Float) : ArenaCommand() {
        override fun start() {
            scriptActor.actor.setVisible(true)
        }

        override fun update(dt: Float) {
            val arenaActor = scriptActor.arenaActor
            var speed = 1 * DirectionUtil.sign(scriptActor.actor.getDirection())
            val dirVec = Vector2(speed, 0f)
            var vel = dirVec.scale(arenaActor.speedScale)
            val d1 = scriptActor.getSpeedFactor() * DirectionUtil.sign(scriptActor.moveDirection)
            // The perpendicular of (s, 0) is (0, s); with facing sign 1, a speed factor of 0.99
            // and a positive move direction, the target gains y = 0.99.
            val yVel = Vector2(-dirVec.values[1], dirVec.values[0]).scale(d1)
            vel = vel.add(yVel)
            scriptActor.directionSet.approach(vel, scriptActor.directionSet.acceleration, dt)
            if (arenaActor.isOutside) {
                finish()
            }
        }

        override fun finish() {
            // Hides the actor and zeroes all three velocity components before the base finish.
            scriptActor.actor.setVisible(false)
            val v = scriptActor.directionSet.velocity
            v.data[2] = 0f
            v.data[0] = 0f
            v.data[1] = 0f
            super.finish()
        }

        override val name2: String
            get() = "moveSki(" + "targetX=" + this.targetX + ")"
    }

    companion object
}
