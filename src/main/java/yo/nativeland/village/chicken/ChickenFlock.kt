package yo.nativeland.village.chicken

import kotlin.random.Random
import rs.core.event.EventListener
import rs.core.task.CompositeTask
import rs.core.task.TaskEvent
import rs.core.time.Timer
import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.nativeland.village.VillageLandscape

/**
 * Owns the chickens of the village: a single rooster plus a small flock.
 * Handles spawn timing, the timer driven show cycle and placement of the chickens.
 */
class ChickenFlock(private val arena: ArenaActorState) {
    companion object {
        /** Timer delay set after a tick that is not tagged "show". */
        private const val NORMAL_VISIBILITY_INTERVAL = 60 * 10 * 1000L

        /** Timer delay set after a tick tagged "show". */
        private const val LONG_VISIBILITY_INTERVAL = 60 * 7 * 1000L
    }

    /** Offset, direction and animation track used to place a chicken around a point. */
    private class PlacementSpot(val x: Float, val z: Float, val direction: Int, val track: Int)

    private var disposed = false
    private var spawnEnabled = false
    /**
     * The first tick uses the same 10 minute delay (600000 ms) as NORMAL_VISIBILITY_INTERVAL.
     */
    private val timer = Timer(NORMAL_VISIBILITY_INTERVAL)

    /**
     * nextInt excludes the upper bound, so this is 3 or 4 hens. With the rooster the flock has 4
     * or 5 members.
     */
    private val chickenCount = Random.nextInt(3, 5)
    private val actionIds: List<Int> = listOf(25, 34, 5)

    private val chickens = mutableListOf<Chicken>()
    private val rooster: Chicken

    init {
        // The rooster must be created first so it sits at index 0. applyPose treats index 0 as the
        // rooster and gives it the first spot.
        rooster = createChicken("rooster")
        chickens += rooster
        repeat(chickenCount) {
            chickens += createChicken("chicken")
        }
    }

    /**
     * Container the chickens are added to.
     */
    private val stage
        get() = arena.getContainer()

    private val landscape: VillageLandscape
        get() = arena.getLandscape() as VillageLandscape

    private val isDarkSky: Boolean
        get() = landscape.context.dayTime.isNight()

    /**
     * Restarts the visibility timer cycle while the flock is still active.
     */
    private fun startIfNotDisposed() {
        if (disposed) return

        startTimer()
    }

    /**
     * Instantiates a new Spine chicken armature, primes it with the requested skin
     * and inserts it into the scene graph.
     */
    private fun createChicken(skinName: String): Chicken {
        val chicken = Chicken(arena)
        chicken.setSkinNames(arrayOf("$skinName.skel"))
        chicken.setRooster(skinName == "rooster")
        stage.addChild(chicken)
        return chicken
    }

    /**
     * Callback that keeps the timer cycle alive once a scatter sequence completes.
     */
    private fun onFinish(event: TaskEvent) {
        startIfNotDisposed()
    }

    /**
     * Attaches a new script to the chicken, scatters it around spot [actionId] and starts grazing there.
     */
    private fun scatterChicken(chicken: SpineActor, actionId: Int, spineActor: SpineActor) {
        val script = ChickenScript()
        chicken.runScript(script)
        script.scatter(actionId)
        script.graze(actionId)
    }

    /**
     * Sends the chicken to spot [actionId] and lets it peck there when it is within [maxRange] of [globalPos].
     */
    private fun runToIfNear(globalPos: Vector2, maxRange: Float, actionId: Int, chicken: ChickenScript) {
        val localPos = Vector2(chicken.getActor().getWorldX(), chicken.getActor().getWorldZ())
            .sub(globalPos)
        // This compares squared lengths, so no square root is needed. An offset of (60, 80) with
        // maxRange 100 gives 10000 <= 10000, which counts as near.
        if (localPos.getData()[0] * localPos.getData()[0] + localPos.getData()[1] * localPos.getData()[1] <= maxRange * maxRange) {
            chicken.runTo(actionId)
            // The peck lasts 20000..24999 ms.
            chicken.actionCommand(chicken.PeckCommand(Random.nextInt(20000, 25000)))
        }
    }

    /**
     * Starts or resumes the timer that toggles chicken visibility and staged scripts.
     */
    private fun startTimer() {
        timer.setTag("show")

        // Clearing the listeners first keeps a single tick listener when startTimer runs again
        // from scheduleSpawn or onFinish.
        timer.onTick.removeAll()
        timer.onTick.addListener(object : EventListener<Timer> {
            override fun onEvent(value: Timer) {
                val forceHide = landscape.context.dayTime.isNight()
                // With spawning disabled the tag and delay still alternate, but no chicken is
                // touched.
                val list = if (spawnEnabled) chickens else emptyList()
                // A "show" tick re-adds each chicken to the stage. It then switches to "hide" with
                // a 7 minute delay (420000 ms).
                if (timer.getTag() == "show") {
                    list.forEach { chicken ->
                        val script = chicken.getScript() as ChickenScript
                        chicken
                            .loadAsync(
                                {
                                    stage.addChild(chicken)
                                    if (!script.isRunning()) {
                                        // The value is 0..499 ms. setFleeDelay ignores it if a
                                        // flee delay is already pending.
                                        script.setFleeDelay(Random.nextLong(500))
                                    }
                                }
                            )
                    }
                    timer.setTag("hide")
                    timer.setDelay(LONG_VISIBILITY_INTERVAL)
                } else {
                    // At night the tag stays "hide", so each 10 minute tick repeats this branch
                    // until daytime, and then grazing at spot 25 resumes.
                    if (!forceHide) {
                        list.forEach { chicken ->
                            val script = chicken.getScript() as ChickenScript
                            chicken
                                .loadAsync(
                                    {
                                        stage.addChild(chicken)
                                        script.graze(25)
                                    }
                                )
                        }
                        timer.setTag("show")
                    }
                    timer.setDelay(NORMAL_VISIBILITY_INTERVAL)
                }
            }
        })
        timer.start()
    }

    /**
     * Stops the timer and detaches all chickens that are not disposed.
     */
    fun pause() {
        timer.onTick.removeAll()
        timer.stop()

        // Disposed chickens are skipped. The others are only detached and stay in the list.
        chickens.forEach { chicken ->
            if (!chicken.isDisposed()) {
                chicken.detach()
            }
        }
    }

    /**
     * Finalizes timer subscriptions and disposes all chickens owned by the flock.
     */
    fun dispose() {
        // This is set before anything else, so an onFinish arriving later cannot restart the timer
        // through startIfNotDisposed.
        disposed = true
        timer.onTick.removeAll()
        timer.stop()

        chickens.forEach { chicken ->
            if (!chicken.isDisposed()) {
                chicken.dispose()
            }
        }
        // After this, forEachChicken, placeChickens and updateChickens see an empty flock.
        chickens.clear()
    }

    /** Invokes [action] for every chicken with its controller script. */
    fun forEachChicken(action: (ChickenScript) -> Unit) {
        chickens.forEach { chicken ->
            val script = chicken.getScript() as ChickenScript
            action(script)
        }
    }

    /**
     * Decides whether chickens should appear in the current season and kicks off scatter task.
     */
    fun scheduleSpawn() {
        // There is a 50% chance per call, and never in winter.
        spawnEnabled = Random.nextFloat() < 0.5f && arena.getLandscapeContext().getSeason().getId() != "winter"
        if (spawnEnabled) {
            // At night the whole flock starts at spot 28.
            var actionId = actionIds.random()

            if (isDarkSky) {
                actionId = 28
            }

            val runner = CompositeTask()
            runner.setWatcher(true)
            // The visibility timer cycle starts only after every scatter load task has finished.
            runner.setOnFinishCallbackFun { event -> onFinish(event) }
            chickens.forEach {
                // Each chicken is scattered and starts grazing only once its own load completes.
                runner.addOrNot(it.loadAsync { spineActor -> scatterChicken(it, actionId, spineActor) })
            }
        } else {
            startIfNotDisposed()
        }
    }

    /** Where the flock stands (x, z); setting it places every chicken around that point. */
    var pos: Vector2 = Vector2(0f, 0f)
        set(value) {
            field = value
            placeChickens(value)
        }

    /** Starts loading the rooster and returns the loading task. */
    fun getRoosterTask(): CompositeTask = rooster.loadAsync()

    /** Sends every chicken within 100 units of spot [actionId] running to that spot. */
    fun sendAllTo(actionId: Int) {
        val target = arena.getLocations().get(actionId).getPoint()
        forEachChicken { runToIfNear(target, 100f, actionId, it) }
    }

    /**
     * Updates the chickens for the time of day: at night grazing chickens get a flee delay,
     * by day running chickens start grazing again.
     */
    fun updateChickens() {
        if (spawnEnabled) {
            for (c in chickens) {
                // Chickens without a ChickenScript are skipped.
                val s = c.getScript() as ChickenScript? ?: continue
                if (isDarkSky) {
                    // it is a night now
                    if (s.isGrazing()) {
                        // The delay is 20..27 whole seconds, 20000..27000 ms.
                        val sec = Random.nextInt(20, 28) * 1000L
                        s.setFleeDelay(sec)
                    }
                } else {
                    // it is a day now
                    if (s.isRunning()) {
                        s.graze(25)
                    }
                }
            }
        }
    }

    /**
     * Shows every chicken and places it around [arenaPosition] using predefined spots and headings;
     * the rooster comes first.
     */
    fun placeChickens(arenaPosition: Vector2) {
        // Index 0 belongs to the rooster. There are five entries because the flock has at most 1 +
        // 4 members.
        val spots = arrayOf(
            PlacementSpot(-70f, -30f, 1, 34),
            PlacementSpot(+20f, +0f, 1, 12),
            PlacementSpot(-30f, +25f, 2, 12),
            PlacementSpot(+48f, +25f, 2, 12),
            PlacementSpot(+50f, -35f, 1, 12),
        )

        var index = 0
        chickens.forEach { chicken ->
            val i = index
            chicken.loadAsync { chickenActor ->
                applyPose(i, spots, arenaPosition, chickenActor)
            }
            index++
        }
    }

    /**
     * Applies the pre-computed pose to a chicken actor, toggling visibility, animation state and position.
     */
    private fun applyPose(i: Int, spots: Array<PlacementSpot>, arenaPosition: Vector2, chickenActor: SpineActor) {
        chickenActor.setVisible(true)
        val isRooster = i == 0
        val spot = spots[i]
        chickenActor.playAnimationFrame(if (isRooster) "idle/crou" else "peck/default", spot.track)
        chickenActor.setDirection(spot.direction)

        val dx = spot.x
        val dz = spot.z

        // The x of arenaPosition maps to world X and its y to world Z.
        chickenActor.setWorldX(arenaPosition.getData()[0] + dx)
        chickenActor.setWorldZ(arenaPosition.getData()[1] + dz)
    }
}
