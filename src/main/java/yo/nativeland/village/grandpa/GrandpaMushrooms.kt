/*
 * A mushroom-picking scene for grandpa, driven by repeated thinking ticks. A tick either runs a
 * queued idle or pluck action, or takes one random walk step. For a walk step, pickNextAngle
 * chooses a direction and findNearestImpact checks the step against viewport side lines and
 * wander/top/bottom border lines. A soft impact only shortens the step; a hard one runs the
 * impact's reaction instead, either respawning grandpa off-viewport or searching for a way out of
 * the border. doStart installs skeleton and home animation settings, and doFinish clears them.
 */
package yo.nativeland.village.grandpa

import java.util.ArrayList

import kotlin.math.sqrt
import kotlin.random.Random

import rs.core.Direction
import rs.core.Env
import rs.core.MathUtil
import rs.core.MpLogger
import rs.core.p
import rs.core.severe
import rs.core.random.RandomUtil
import rs.core.service.ErrorReporter
import rs.core.util.StringUtil

import rs.lib.mp.geom.GeomUtil
import rs.lib.mp.math.Line
import rs.lib.mp.math.Vector2

import yo.lib.mp.gl.landscape.arena.WalkAngle
import yo.lib.mp.gl.landscape.arena.walk.WalkSettings
import yo.lib.mp.gl.landscape.core.LandscapeNest
import yo.lib.mp.gl.landscape.parts.skeleton.Param
import yo.lib.mp.gl.landscape.parts.skeleton.SkeletonSettings
import yo.lib.mp.gl.landscape.arena.command.WaitCommand
import yo.nativeland.village.commands.WalkCommand
import yo.nativeland.village.human.EnterHomeCommand
import yo.nativeland.village.human.ExitHomeCommand
import yo.nativeland.village.human.HomeAnimationNames
import yo.nativeland.village.human.HouseCommands
import yo.nativeland.village.human.HumanActor

/**
 * Walk steps, impacts and idle actions all reach grandpa through getGrandpa()/getVillager() and
 * the command queue from the base scene.
 */
class GrandpaMushrooms: GrandpaBaseScene("grandpa_mushrooms") {

// running time after which a respawn on the left side sends grandpa home
private val deferredDelay: Long = 180000
/**
 * The wander line's min X is derived from this value, 190 - 50 = 140.
 */
private val wanderWidth: Float = 190f
/**
 * The wander line's max X is derived from this value, 135 - 50 = 85.
 */
private val wanderHeight: Float = 135f
/**
 * Lazy, so the top and bottom bounds are read once on first use and kept. The JvmName keeps the
 * generated getter from clashing with the private getWanderBounds() function on the JVM.
 */
@get:JvmName("wanderBoundsValue") private val wanderBounds: Line by lazy { createWanderBounds() }

    /**
     * Produces the sloped line from (140, top bound) to (85, bottom bound) that findBorderImpact
     * and pickNextAngle test against.
     */
    private fun createWanderBounds(): Line {
        return Line(
            Vector2(getWanderMinX(), getTopBound()),
            Vector2(getWanderMaxX(), getBottomBound())
        )
    }

    /**
     * alpha is where the crossing falls as a fraction of the probed path; delta is the step to
     * take instead. A hard impact means doThinking2 skips the step and calls react().
     */
    private abstract  class  Impact(private val alpha: Float, val delta: Vector2) {
    var isHard: Boolean = false
    val isAhead: Boolean
        get() {
            return alpha > 0f
        }

    fun react() {
        applyReaction()
    }

    abstract  fun applyReaction()


    override fun toString(): String {
        var tmp: String = "delta=$delta"
        return tmp
    }
}
    /**
     * Set by one tick so that the following tick runs doIdleAction instead of walking.
     */
    private var pendingPluck = false
    /**
     * The scene may run only while the context is not blocked and the season id is "summer" or
     * "autumn".
     */
    override fun isSeasonAllowed(): Boolean {
        var tmp: Boolean = false
        if ((!getContext().isBlocked() && ((getSeasonId() == "summer") || (getSeasonId() == "autumn")))
        ) tmp = true
        return tmp
    }

    /**
     * Names under mushrooms/walk count unless they contain "home_"; any mushrooms/idle name counts
     * too.
     */
    override fun isWalkOrIdleAnim(baseAnim: String): Boolean {
        var tmp: Boolean = false
        if (((baseAnim.startsWith("mushrooms/walk")) && !baseAnim.contains("home_"))
            || baseAnim.startsWith("mushrooms/idle")
        ) tmp = true
        return tmp
    }

    /**
     * A pending action consumes the tick. Otherwise the tick does a bounds check, picks an angle,
     * sizes the step, clips it by the nearest impact and queues the walk.
     */
    override fun doThinking2() {
        if (pendingPluck) {
            pendingPluck = false
            doIdleAction()
            return
        }
        val random = Random
        // Rolled before the impact check, so a 50% chance of an idle action next tick holds even
        // when this tick ends in a hard reaction.
        pendingPluck = (random.nextFloat() < 0.5f)
        checkOutOfBounds()
        var angle = pickNextAngle()
        // Diagonal steps are 100 to 400 units long, other steps 50 to 75. A roll of 0.5 gives 250
        // diagonally or 62.5 otherwise.
        var delta = getVillager().getDeltaForAngle(
            angle,

            if (WalkAngle.isDiagonal(angle)) {
                300f * random.nextFloat() + 100f
            } else {
                25f * random.nextFloat() + 50f
            }
        )
        val pos = getVillager().getWorldPositionXZ()
        var tmp = arenaActor as? HumanActor
        var tmp2 = tmp?.getAngleName()
        p("doThinking(), delta=$delta, pos=$pos, currentAngle=$tmp2, nextAngle=$angle")
        val impact = findNearestImpact(delta)

        val tmp3 = impact
        if (tmp3 != null) {
            p("impact=$impact, isHard=${tmp3.isHard}")
            // Any impact replaces the step with its clipped delta, even a hard one that returns
            // below.
            delta = tmp3.delta
            // Only logged; the clipped step is still used if the impact is soft.
            if (tmp3.isAhead && delta.planarLength() > 500f) {
                severe("impact delta length is too long")
            }
            // A hard impact means the clipped step cannot be taken, so the impact's reaction is
            // queued instead of a normal step.
            if (tmp3.isHard) {
                tmp3.react()
                return
            }
        }

        p("before stepgo")
        // addStepGo2 receives an absolute destination, the current position plus the delta.
        addStepGo2(getGrandpa().getWorldPositionXZ().add(delta))
        p("after stepgo")
    }

    /**
     * Sends grandpa home: a walk command, a 500 ms wait and entering the home are issued in that
     * order, then the scene's finish is scheduled.
     */
    private fun addWalkCommands() {
        var walk: WalkCommand = WalkCommand(2, Vector2(0f, 0f))
        walk.setMode(1)

        runCommand(walk)
        var wait: WaitCommand = WaitCommand(500L)
        runCommand(wait)
        var go: EnterHomeCommand = EnterHomeCommand()
        runCommand(go)

        scheduleFinish()
    }

    /**
     * There is a 20% chance of a pause, either a 1–3 s wait (80%) or a stop plus look_for (20%).
     * After a pause the action ends 80% of the time, so 0.2 × 0.8 = 16% of calls do nothing else.
     */
    private fun doIdleAction() {
        var random = Random
        if (random.nextFloat() < 0.2f) {
            if (random.nextFloat() < 0.8f) {
                val duration: Long = (RandomUtil.range(
                    1f,
                    3f
                ) * 1000L).toLong()
                enqueueWait(duration)
            } else {
                enqueueStop()
                playAnim("mushrooms/look_for")
            }
            if (random.nextFloat() < 0.8f) {
                return
            }
        }
        // 70% pluck a mushroom; otherwise kick one or play it_seemed.
        val isPluck = random.nextFloat() < 0.7f
        val attachmentName = "mushroom"


        var name: String? = null
        if (isPluck) {
            // The default mushroom comes 5% of the time; otherwise a uniform pick among
            // randomMushrooms, which never holds the default.
            if (random.nextFloat() < 0.05f) {
                name = defaultMushroom
            } else {
                val i = random.nextInt(randomMushrooms.size)
                name = randomMushrooms[i]
            }
        }

        var anim = "mushrooms/pluck"
        if (isPluck) {
            // Special mushrooms choose between plain pluck and throw_away, weighted 0.4 against
            // 0.1.
            if (name in specialMushrooms) {
                anim = RandomUtil.pickWeighted(0.4f to
                                "mushrooms/pluck", 0.1f to
                                        "mushrooms/throw_away")
            } else {
                // The default mushroom gets pluck_fun 80% of the time. Failing that, or for other
                // mushrooms, pluck_surprise comes 40% of the time, else plain pluck.
                if (name == defaultMushroom && random.nextFloat() < 0.8f) {
                    anim = "mushrooms/pluck_fun"
                } else if (random.nextFloat() < 0.4f) {
                    anim = "mushrooms/pluck_surprise"
                }
            }
        } else {
            // Kick and it_seemed are weighted equally.
            anim = RandomUtil.pickWeighted(0.5f to getKickAnimation(), 0.5f to "mushrooms/it_seemed")
        }
        enqueueStop()
        if (isPluck) {
            // Every pluck branch above assigns name, so this cannot fail here.
            checkNotNull(name)
            // The two callbacks bracket the queued animation, so the attachment is set just before
            // the pluck plays and reset just after it.
            enqueueCallback {
                getGrandpa().spineObject.setAttachment(attachmentName, name)
            }
            enqueueAnim(anim)
            enqueueCallback {
                getGrandpa().spineObject.setAttachment(attachmentName, "")
            }
        } else {
            enqueueAnim(anim)
        }
    }

    /**
     * Only walk mode is remapped. Backward motion negates the direction before normalizing:
     * direction 90 backwards gives (-90 + 360) % 360 = 270, which WalkAngle maps to a direction
     * name.
     */
    override fun getAnimationName(direction: Float, isForward: Boolean): String {
        if (arenaActor.getMoveMode() != "walk") return super.getAnimationName(direction, isForward)
        val directionDelta = direction * if (isForward) 1f else -1f
        val angle = (directionDelta + 360f) % 360f
        val index = WalkAngle.findIndex(angle)
        val directionName = WalkAngle.getDirection(index).getName()
        val animName = "mushrooms/walk/$directionName"
        return animName
    }

    /**
     * side is 1 for steps with negative X, else 2, so zero X counts as side 2. The test line is
     * inset 300 units inward from the actor's side.
     */
    private fun findSideImpact(deltaTry: Vector2): Impact? {
        val side = if (deltaTry.getData()[0] < 0) 1 else 2

        var sideInset = 300f
        var border = computeSpawnLine(side, sideInset)
        val path = Line(getGrandpa().getWorldPositionXZ(), getGrandpa().getWorldPositionXZ().add(deltaTry))
        // Steps whose end is not beyond the inset line, as GeomUtil.isBeyond judges it, cause no
        // impact.
        val intersects = GeomUtil.isBeyond(border, path.getEnd())
        if (!intersects) return null
        val alpha = path.intersect(border)
        if (alpha == null || alpha > 1) {
            return null
        }
        // A crossing inside the step gives a soft impact that clips the step at the crossing.
        if (alpha > 0 && alpha <= 1) {
            return ViewportImpact(side, alpha,  deltaTry.mult(alpha))
        }
        // Reaching here means alpha <= 0, i.e. grandpa is already at or past the inset line. A
        // 100-unit probe along his facing direction is clipped to the non-inset side line and
        // marked hard; checkNotNull throws if that probe never meets the line.
        val multf: Float = 100 * Direction.sign(getGrandpa().getDirection())
        val reactionDelta = Vector2(multf, 0f)
        val anotherLine = computeSpawnLine(side, 0f)
        val path2 = Line(getGrandpa().getWorldPositionXZ(), getGrandpa().getWorldPositionXZ().add(reactionDelta))
        val alpha2 = checkNotNull(path2.intersect(anotherLine))
        val impact = ViewportImpact(side, alpha2, reactionDelta.mult(alpha2))
        impact.isHard  = true
        return impact
    }

    /**
     * The three borders are the sloped wander line and horizontal lines at the top and bottom
     * bounds. The nearest crossing wins, except that a crossing at or behind the start returns a
     * hard impact at once.
     */
    private fun findBorderImpact(deltaTry: Vector2): Impact? {
        //how far before collision check
        val margin = 50f
        // Extending by the margin also catches borders up to 50 units past the real end.
        val path = Line(getGrandpa().getWorldPositionXZ(), getGrandpa().getWorldPositionXZ().add(deltaTry)).duplicate().apply { extend(margin) }

        val wanderBorder = getWanderBounds()
        val leftBottom = Vector2(0f, getTopBound())
        val rightBottom = Vector2(100f, getTopBound())
        val line1 = Line(leftBottom, rightBottom)
        val rightTop = Vector2(100f, getBottomBound())
        val leftTop = Vector2(0f, getBottomBound())
        val line2 = Line(rightTop, leftTop)

        val borders = arrayOf(wanderBorder, line1, line2)

        var closestBorderIntersectionDelta: Vector2? = null
        var closestBorderIntersectionAlpha = 0f
        for (border in borders) {
            val intersects = GeomUtil.isBeyond(border, path.getEnd())
            if (!intersects) continue
            val alpha = path.intersect(border)
            // Crossings past the end of the extended path are ignored.
            if (alpha != null && alpha > 1) continue

            if (alpha != null) {
                // alpha <= 0 means the start is already on or past this border, so no forward step
                // is possible.
                if (alpha <= 0) {
                    val impact = BorderImpact(alpha, deltaTry.mult(alpha))
                    impact.isHard = true
                    return impact
                }
                // Cut the extended path at the crossing, then pull back 50 units. A 100-unit step
                // extends to 150; a crossing at alpha 0.6 gives 90, and minus 50 leaves 40.
                val intersectionPoint = path.duplicate().apply {
                    scale(alpha)
                    // step back so the point doesn't coincide with the border
                    extend(-margin)
                }
                if (closestBorderIntersectionDelta == null ||
                        intersectionPoint.getDelta().planarLength() < closestBorderIntersectionDelta!!.planarLength()) {
                    closestBorderIntersectionDelta = intersectionPoint.getDelta()
                    closestBorderIntersectionAlpha = alpha
                }
            }
        }
        if (closestBorderIntersectionDelta != null) {
            val impact = BorderImpact(closestBorderIntersectionAlpha, closestBorderIntersectionDelta)
            // Clipped steps under 50 units count as hard. The 40-unit step from the example above
            // is hard.
            impact.isHard = closestBorderIntersectionDelta.planarLength() < 50
            return impact
        }
        return null
    }

    /**
     * Hard viewport impacts come only from the past-the-line case in findSideImpact; soft ones
     * just clip the step.
     */
    private inner class ViewportImpact(private val side: Int, alpha: Float, delta: Vector2) :
        Impact(alpha, delta) {
        /**
         * The walk and the 500 ms wait are queued first, so the off-viewport jump happens in a
         * callback after them.
         */
        override fun applyReaction() {
            addStepGo2(getGrandpa().getWorldPositionXZ().add(delta))

            enqueueWait(500)

            enqueueCallback {
                spawnOffViewport()
            }

        }

        private fun spawnOffViewport() {
            p("Off Viewport spawn, impact.side=${Direction.nameOf(side)},  pos=${getGrandpa().getWorldPositionXZ()}")
            // Facing direction 1 after more than 180000 ms of running time, grandpa is placed at
            // the top bound off-viewport and walks home, and the scene finishes.
            if (getGrandpa().getDirection() == 1 && getRunningTime() > deferredDelay) {
                getGrandpa().setWorldZ(getTopBound())
                getGrandpa().setWorldX(getOffViewportWorldX())
                checkOutOfBounds()
                addWalkCommands()
                return
            }
            // Otherwise grandpa turns to face the opposite of the exited side and is placed
            // outside that side. Rotation is 0 for direction 2 and 180 otherwise. He then walks
            // 200 units back in along his new facing.
            getGrandpa().setDirection(Direction.opposite(side))
            getGrandpa().setWorldX(getOffViewportWorldX())
            p("new offViewportWorldX=${getGrandpa().getWorldX()}, direction=${getGrandpa().getDirection()}"
                    + ", viewportSideWorldX.left=${getGrandpa().getViewportSideWorldX(1)}")
            checkOutOfBounds()
            getGrandpa().setRotation(if (getGrandpa().getDirection() == 2) 0 else 180)
            runCommand(WalkCommand(Vector2(getGrandpa().getWorldX()
                    + Direction.sign(getGrandpa().getDirection()) * 200f, getGrandpa().getWorldZ())))
        }

        /**
         * Takes whichever of ±300 or the actor's side X lies farther out in the side's sign
         * direction. With a positive sign, 250 returns 300 and 400 returns 400.
         */
        fun getOffViewportWorldX(): Float {
            val xStart = Direction.sign(side) * 300f
            val landscapeSide = getGrandpa().getSideWorldX(side)
            if (Direction.sign(side)*(landscapeSide - xStart) < 0) {
                return xStart
            }
            return landscapeSide
        }

        override fun toString(): String {
            var splattable = "View, ${super.toString()}, side=${Direction.nameOf(side)}"
            return splattable
        }
    }

    /**
     * The side impact wins only when the border impact is ahead and the side impact is either not
     * ahead or shorter. In every other case with both present, the border impact wins.
     */
    private fun findNearestImpact(deltaTry: Vector2): Impact? {
        var sideImpact = findSideImpact(deltaTry)

        var borderImpact = findBorderImpact(deltaTry)

        if (sideImpact == null && borderImpact == null) return null
        if (sideImpact == null) return borderImpact
        if (borderImpact == null) return sideImpact

        if (borderImpact.isAhead) {
            if (!sideImpact.isAhead) {
                return sideImpact
            }
            val sideDistance = sideImpact.delta.planarLength()
            val borderDistance = borderImpact.delta.planarLength()
            if (sideDistance < borderDistance) {
                return sideImpact
            }
        }
        return borderImpact
    }


    /**
     * Starts from the current angle. It may reverse, may snap to a horizontal angle, or makes a
     * random turn.
     */
    private fun pickNextAngle(): Int {
        var angle = getVillager().getAngle()
        val dir = getGrandpa().getDirection()

        // The wander-off check applies only when facing direction 2 with positive X.
        val insideTheBorderWorld = dir == 2 && getVillager().getWorldX() > 0
        var mayWanderOff = false
        if (insideTheBorderWorld) {
            val wanderBounds = getWanderBounds()
            val pos0 = Vector2(getVillager().getWorldX(), getVillager().getWorldZ())
            val pos1 = Vector2(getVillager().getWorldX() + 100, getVillager().getWorldZ())
            var path = Line(pos0, pos1)
            // A 100-unit ray along +X meets the wander line at alpha, so alpha × 100 is the
            // distance in units. A distance of 0 maps to a reversal chance of 1.0 and 250 maps to
            // 0.01, so nearer lines make turning back likelier.
            var alpha = path.intersect(wanderBounds)
            if (alpha != null) {
                var x = MathUtil.mapRange(alpha * 100f, 0.0f, 250f, 1.0f, 0.01f)
                var roll = Random.nextFloat()
                mayWanderOff = roll < x
            } else {
                mayWanderOff = false
            }
        }
        // Rolled even when a reversal is chosen, but then unused.
        val needHorizontal = Random.nextFloat() < 0.5f
        if (mayWanderOff) {
            // A reversal adds 180 modulo 360, e.g. 45 becomes 225.
            angle += 180
            angle %= 360
        } else if (needHorizontal) {
            if (WalkAngle.isHorizontal(angle)) {
                // keep angle
            } else if (WalkAngle.isDiagonal(angle)) {
                // A diagonal turns ±45 at random onto a horizontal neighbour; a vertical angle
                // falls through and throws.
                var diff = 45
                if (!Random.nextBoolean()) diff *= -1
                angle += diff
            } else {
                throw kotlin.IllegalStateException("Check failed.")
            }
        } else {
            angle = WalkAngle.randomTurn(angle)
        }
        return angle
    }

    private fun getWanderMaxX(): Float {
        return  wanderHeight - 50f
    }

    private fun getWanderBounds(): Line {
        return wanderBounds
    }

    private fun getTopBound(): Float {
        return getVillage().getBounds().getTop().getValue()
    }

    private fun getWanderMinX(): Float {
        return wanderWidth - 50f
    }

    /**
     * Defaults to grandpa's current position. The position trips the check when X exceeds 500 or Z
     * exceeds the village's max Z.
     */
    private fun checkOutOfBounds(worldPosInput: Vector2? = null) {
        val pos: Vector2 = worldPosInput ?: getGrandpa().getWorldPositionXZ()
        val bounds = getVillage().getBounds()

        if (pos.getData()[0] > 500f || pos.getData()[1] > bounds.getMaxZ().getValue()) {
            // With MpLogger.rd set, the landscape nest's play is stopped and grandpa stays where
            // he is.
            if (MpLogger.rd) {
                val parent = getView().parent as LandscapeNest
                parent.setPlay(false)
            } else {

                val reporter = ErrorReporter
                reporter.putFloat("x", pos.getData()[0])
                reporter.putFloat("z", pos.getData()[1])
                val error = IllegalStateException("DEFERRED 500 ms. Grandpa gone way too far")
                // In debug builds the error is also thrown 500 ms later via the stage's thread
                // controller, if one exists.
                if (Env.isDebug) {
                    val tc =  getView().getStage()?.getThreadController()
                    if (tc != null) {
                        val callback = { throw error }
                        tc.setTimeout(callback, 500L)
                    }

                }
                // Grandpa is moved back to X 0 at the reset Z before the exception is logged.
                getGrandpa().setWorldX(0f)
                getGrandpa().setWorldZ(getVillage().getBounds().getResetZ().getValue())
                reporter.logException(error)
            }
        }
    }

    private fun getKickAnimation(): String {
        var arr = arrayOf("mushrooms/kick_muhomor",
                "mushrooms/kick_poganka")
        return RandomUtil.pick(arr)
    }

    /**
     * Builds a side line from the viewport's near Z to 500 units deeper. It starts at X ±300 at
     * the near edge, and its far end is projected so both ends share one screen X. If the inset
     * side of the actor lies at or beyond ±300 outward, the actor-side points are used instead.
     * Side 2 lines are reversed.
     */
    private fun computeSpawnLine(side: Int, inset: Float): Line {
        val projector = getView().getProjector()
        val viewportBottom = projector.getNearZ()
        val viewportY = viewportBottom + 500f
        var xBottom: Float = Direction.sign(side) * 300f
        var xTop = projector.screenToWorldX(projector.worldToScreenX(xBottom, viewportBottom), viewportY)
        val xSideBottom = arenaActor.getSideWorldXAt(side, viewportBottom) - Direction.sign(side) * inset
        val xSideTop = arenaActor.getSideWorldXAt(side, viewportY) - Direction.sign(side) * inset
        if (!(Direction.sign(side) * (xSideBottom - xBottom) < 0)) {
            xBottom = xSideBottom
            xTop = xSideTop
        }
        val border = Line(Vector2(xBottom, viewportBottom), Vector2(xTop, viewportY))
        if (side == 2) border.reverse()
        return border
    }

    private fun getBottomBound(): Float {
        return  getVillage().getBounds().getBottom().getValue()
    }

    override fun getWalkSpeed(): Float {
        return 2.0f
    }

    /**
     * Despite the name, deltaTry is a destination. The walk is continuous and interruptible.
     */
    private fun addStepGo2(deltaTry: Vector2) {

        p("addStepGo(), dst=$deltaTry")
        val go = WalkCommand(deltaTry)
        go.setContinuous(true)
        go.setInterruptible(true)
        runCommand(go)
    }

    /**
     * The reaction probes 50-unit steps at relative angles in list order, skipping vertical ones
     * when the walk config forbids them. It keeps each probe free of border impacts and takes the
     * first free one. With no free probe, it records position and angle and throws.
     */
    private inner class BorderImpact(alpha: Float, delta: Vector2) : Impact(alpha, delta) {
        override fun applyReaction() {
            val probes = arrayOf(
                    4f to -45,
                    4f to 45,
                    3f to -90,
                    3f to 90,
                    2f to -135,
                    2f to 135,
                    1f to 180
                   )
            val angle = getVillager().getAngle()
            val doVertical = getVillager().getWalkController().getConfig().isVerticalAllowed()
            p("searching for way out...")
            val outs = ArrayList<Pair<Float, Int>>()
            for (i in probes.withIndex()) {
                val forward = i.value.second
                val angleTry = (angle + forward + 360) % 360
                if (WalkAngle.isVertical(angleTry) && !doVertical) {
                    p("vertical angle skipped, angle=$angleTry")
                    continue
                }
                //how far try a way out of border
                val deltaTry = getVillager().getDeltaForAngle(angleTry, 50f)
                val impact = findBorderImpact(deltaTry)
                if (impact != null) {
                    p("relAngle=$forward, impact=$impact, reactionDelta=$deltaTry")
                }
                if (impact == null) {
                    outs.add(i.value.first to angleTry)
                }
            }
            if (outs.isEmpty()) {
                var reporter = ErrorReporter
                reporter.putString("pos", getGrandpa().getWorldPositionXZ().toString())
                reporter.putInt("currentAngle", angle)
                throw IllegalStateException("Border hard impact. No way out found.")
            }
            @Suppress("UNCHECKED_CAST")
            var bestOutOrNull = outs.first() as Pair<Float, Int>
            // When vertical moves are forbidden and the first free angle is horizontal on a
            // different side than the current one, the first free angle divisible by 180 is taken
            // instead. That angle must share the first one's side, or a check fails.
            if (!doVertical && WalkAngle.isHorizontal(bestOutOrNull.second) && WalkAngle.getSide(angle) != WalkAngle.getSide(bestOutOrNull.second) ) {
                var bestOut: Pair<Float, Int>? = null
                for (i in outs) {
                    if (i.second%180 == 0) {
                        bestOut = i
                        break
                    }
                }
                if (bestOut != null) {
                    if (WalkAngle.getSide(bestOut.second) != WalkAngle.getSide(bestOutOrNull.second)) {
                        throw kotlin.IllegalStateException("Check failed.")
                    }
                    bestOutOrNull = bestOut
                }
            }

            // The 50-unit step matches the probe length that was just tested free.
            val reactionDelta = getVillager().getDeltaForAngle(bestOutOrNull.second, 50f)
            p("after hard impact, delta=$reactionDelta, bestAngle=${bestOutOrNull.second}")
            addStepGo2(getGrandpa().getWorldPositionXZ().add(reactionDelta))
        }

        override fun toString(): String {
            var bordered = "Border, ${super.toString()}"
            return bordered
        }
    }

    // length of the vector in the XZ plane
    private fun Vector2.planarLength(): Float {
        // The square root of x² + y², e.g. (3, 4) gives 5.
        return sqrt(getData()[0] * getData()[0] + getData()[1] * getData()[1])
    }

    companion object {

        /**
         * randomMushrooms drops the first generated name; defaultMushroom is picked separately in
         * doIdleAction.
         */
        private val allMushrooms = StringUtil.createNumbered("mushroom_", 16, 0)
        private  val randomMushrooms: Array<String> = allMushrooms .copyOfRange(1, allMushrooms.size)
        private val defaultMushroom = "mushroom_0"
        private val specialMushrooms = arrayOf("mushroom_1", "mushroom_2",
                "mushroom_4", "mushroom_6", "mushroom_7", "mushroom_8",
                "mushroom_12", "mushroom_13", "mushroom_14")
    }

    /**
     * Undoes the skeleton and home animation settings that doStart installs.
     */
    override fun doFinish() {
        super.doFinish()
        p("GrandpaMushrooms.doFinish()")
        val man = getGrandpa()
        man.setSkeletonSettings(null)
        man.setHomeAnimations(null)
    }

    /**
     * Configures the mushrooms skeleton, walk pose, rotation animation and home animations before
     * choosing a start.
     */
    override fun doStart() {
        super.doStart()
        p("GrandpaMushrooms.doStart()")
        val man = getGrandpa()

        val skel: SkeletonSettings = SkeletonSettings()
        skel.setName("mushrooms")

        val walkPose = WalkSettings()
        walkPose.setSpeed(0.55f)
        walkPose.setFrameCount(7)
        walkPose.setStepFrame(5)
        // Step length and width scale with the actor's scale.
        walkPose.setStepLength(Param(arenaActor.getScale() * 8f))
        walkPose.setStepWidth(Param(arenaActor.getScale() * 6.1f))

        val diagonal = WalkAngle.Kind.DIAGONAL
        val front = WalkAngle.Facing.FRONT
        val frontStart = front to Param(Vector2(0.55f, 4.95f).mult(man.getScale()))
        val back = WalkAngle.Facing.BACK
        // Start and end offsets are given only for the diagonal kind, front and back, each scaled
        // by grandpa's scale.
        walkPose.setStartOffsets(mapOf(diagonal to mapOf(frontStart,
                back to Param(Vector2(11.13f, 3.5f).mult(man.getScale())))))
        walkPose.setEndOffsets(mapOf(diagonal to mapOf(front to Param(Vector2(3.57f, 3f).mult(man.getScale())),
                back to Param(Vector2(2.17f, 1.28f).mult(man.getScale())))))
        skel.setWalkSettings(walkPose)

        skel.setRotationAnim("mushrooms/rotation/180")

        val hatAttachmentPoses = SkeletonSettings.Options()
        hatAttachmentPoses.setFlipX(false)
        hatAttachmentPoses.setAutoRotate(true)
        skel.setOptions(hatAttachmentPoses)

        man.setSkeletonSettings(skel)
        man.setHomeAnimations(HomeAnimationNames("mushrooms/home_out", "mushrooms/home_in"))

        man.setMoveMode("walk")
        man.setDirection(2)

        // When side 1 is usable, grandpa starts there at X 0, 200 units before the top bound.
        // Otherwise, after 500 ms, the house opens, he exits home and the house closes.
        if (canStartAtSide(1)) {
            startAtSide(1)
            setStartPosition(Vector2(0f, getVillage().getBounds().getTop().getValue() - 200))
            MpLogger.rd
        } else {
            runCommand(WaitCommand(500L))
            runCommand(HouseCommands.Open())
            var walk = ExitHomeCommand()

            runCommand(walk)
            runCommand(HouseCommands.Close())
        }

    }

}
