/*
 * Scripts one mouse's visit from spawn to exit. Until the mouse is loaded, ticks only start a
 * single async load; after that the base tick runs and idles call doIdle. doStart shows the mouse,
 * adds it to the display container, attaches it to the start obstacle and picks targetX. doIdle
 * uses targetX to decide when to stop stepping and leave with the "out" animation and an
 * ExitCommand. doFinish disposes the mouse.
 */
package yo.nativeland.village.mouse

import kotlin.math.max
import kotlin.random.Random
import rs.core.random.RandomUtil
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.nativeland.village.animal.AnimalScript
import yo.nativeland.village.commands.DelayCommand
import yo.nativeland.village.commands.ExitCommand

class MouseSession(private val start: ArenaObstacle) : AnimalScript("mouse_session") {

    private var targetX = Float.NaN
    val mouse: Mouse
        get() {
            return actor as Mouse
        }

    /** setNeedsUpdate under the name the session sets it by. */
    private var isNeedsUpdate = true
        @JvmName("setIsNeedsUpdate") set(value) {
            field = value
            setNeedsUpdate(value)
        }

    /** A spawned mouse is loaded by the session's first ticks; it runs once the mouse is loaded. */
    private var loading = false

    init {
        // The property initializer only fills the backing field, so this assignment is what goes
        // through the setter and actually calls setNeedsUpdate(true).
        isNeedsUpdate = true
    }

    private fun leaveHole() {
        enqueueAnimation("out")
        enqueueCommand(ExitCommand())
    }

    private fun alertAndRun() {
        enqueueAnimation("walk_alert")
        val delayCommand = DelayCommand(targetX)
        delayCommand.exact = true
        delayCommand.setAnimationName("run")
        enqueueCommand(delayCommand)
        if (!targetX.isNaN()) {
            leaveHole()
        }
    }

    private fun setRandomDelay(session: MouseSession) {
        // nextLong excludes its upper bound, so the wait is 500 to 1999 ms.
        session.addWait(Random.nextLong(500L, 2000L))
    }

    private fun sniffAround(session: MouseSession) {
        session.enqueueAnimation("walk_sniff")
    }

    /**
     * Half the time this returns NaN, meaning no target. Otherwise it returns a random point
     * between the mouse and 250 pixelScale units short of the edge it faces, clamped by max to the
     * mouse's own x. Example: worldX 100, sign +1, edge 1000, pixelScale 1 and random 0.5 give 100
     * + (1000 − 250 − 100) × 0.5 = 425.
     */
    fun pickTargetX(): Float {
        return if (Random.nextFloat() < 0.5f) {
            Float.NaN
        } else {
            this.mouse.worldX + this.mouse.directionSign * max(
                0f,
                this.mouse.directionSign * (this.mouse.getEdgeX(
                    this.mouse.direction
                ) - this.mouse.pixelScale * 250f * this.mouse.directionSign - this.mouse.worldX) * Random.nextFloat()
            )
        }
    }

    override fun doIdle() {
        val dx = RandomUtil.range(50f, 300f)
        // Ends the walk on a 2% chance, or once targetX lies within one step of dx ahead (in the
        // facing direction).
        if (Random.nextFloat() < 0.02f || !this.targetX.isNaN() && actor.directionSign * (this.targetX - (actor.worldX + actor.directionSign * dx)) < 0f) {

            // Half of the endings run to targetX after an alert; the rest walk to targetX and
            // always leave.
            if (Random.nextFloat() < 0.5f) {
                this.alertAndRun()
                return
            }

            val delayCommand = DelayCommand(this.targetX)
            delayCommand.exact = true
            delayCommand.setAnimationName("walk")
            enqueueCommand(delayCommand)
            this.leaveHole()
            return
        }

        // One step covers dx along the facing at a speed factor of 1 to 2, set on both walkSet and the command.
        val speedFactor = RandomUtil.range(1f, 2f)
        this.mouse.walkSet.setSpeed(speedFactor)
        val delayCommand = DelayCommand(actor.worldX + actor.directionSign * dx)
        delayCommand.keepDirection = true
        delayCommand.exact = true
        delayCommand.setAnimationName("walk")
        delayCommand.timeScale = speedFactor
        enqueueCommand(delayCommand)
        if (Random.nextFloat() < 0.4f) {
            // The choice is weighted 0.5 for a wait against 0.2 for a sniff, and either is queued
            // after the step.
            val callback = (RandomUtil.pickWeighted(
                (0.5f to { setRandomDelay(this) }),
                (0.2f to { sniffAround(this) })
        )) as (() -> Unit)
            callback()
        }
    }

    override fun doTick(l: Long) {
        if (!mouse.isLoaded) {
            // The loading flag keeps loadAsync from being requested again on the ticks before the
            // load completes.
            if (!loading) {
                loading = true
                mouse.loadAsync { if (!it.isStarted) it.activate() }
            }
            return
        }
        super.doTick(l)
    }

    override fun doFinish() {
        mouse.dispose()
    }

    override fun doStart() {
        mouse.name = "mouse"
        mouse.show()

        getDisplayContainer().addChild(mouse)

        this.attachTo(start)
        targetX = pickTargetX()
    }
}
