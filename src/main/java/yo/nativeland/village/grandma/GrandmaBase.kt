package yo.nativeland.village.grandma

import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.arena.ArenaTrackPlayer
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions
import yo.nativeland.village.grandma.tools.GrandmaAnimations
import yo.nativeland.village.human.HumanAction
import yo.nativeland.village.human.HumanActor
import yo.nativeland.village.VillageArena
import yo.nativeland.village.grandpa.GrandpaBaseScene
import yo.lib.mp.gl.landscape.arena.AnimationProvider
import yo.lib.mp.gl.landscape.arena.ArenaObstacle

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

    private var sceneStarted = false

    /** The scene's start hook [initScene] runs once, when the script has been launched. */
    override fun start() {
        super.start()
        if (sceneStarted || !isRunning()) return
        sceneStarted = true
        initScene()
    }

    /** Runs once at start. */
    protected open fun initScene() {}

    /** Runs whenever the command queue runs dry. */
    override fun onThink() {
        updateScene()
    }

    protected open fun updateScene() {}

    /** True when [baseAnim] plays without a rotation track. */
    open fun isBaseAnimBlocked(baseAnim: String): Boolean = false

    // --- the grandma scenes' hooks and names ---
    /** The arena (the village). */
    val village: VillageArena get() = actorState as VillageArena
    fun landscapeArena(): VillageArena = village

    /** The season id ("winter", "summer"...); the scenes call it the location name too. */
    fun currentSeason(): String = renderContext.context.moment.getSeasonId()
    val locationName: String get() = currentSeason()

    /** Bad weather restricts the outdoor scenes. */
    val environment: GrandpaBaseScene.SceneEnvironment get() = GrandpaBaseScene.SceneEnvironment(weather.isFine())

    /** Availability: a scene may hold itself back out of its season. */
    open fun isWinter(): Boolean = true
    override val isAvailable: Boolean get() = super.isAvailable && isWinter()

    /** Whether the scene walks to its place with transitions / navigation. */
    open val isTransitionRequired: Boolean get() = true
    open fun isNavigationRequired(baseAnim: String): Boolean = true

    /** The obstacle the scene happens at (the yoga mat, the bench). */
    open fun getObstacle(): ArenaObstacle? = null
    open fun getLandscape(): ArenaObstacle? = null
    override fun getOwner(): ArenaObstacle? = getObstacle() ?: getLandscape() ?: super.getOwner()

    /** A walk animation of the scene's own in place of [walkAnim]; null keeps grandma's. */
    open fun getWalkAnimationFor(walkAnim: String, z: Boolean): String? = null

    /** Another actor came near (ScriptArenaActor.onApproached). */
    open fun onActorReady(data: ApproachData) {}
    override fun onApproached(data: ApproachData) = onActorReady(data)

    open fun requestFinish() = enqueueStop()
    fun scheduleFinish() = enqueueStop()
    fun humanActor(): HumanActor = grandma
    fun actor(): Grandma = grandma
    fun trackPlayer(): ArenaTrackPlayer = arenaTrackPlayer
    fun animationProvider(): AnimationProvider = animationProvider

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
        if (isBaseAnimBlocked(walkAnim)) return null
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
