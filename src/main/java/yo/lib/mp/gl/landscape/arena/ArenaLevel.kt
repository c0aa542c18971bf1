/*
 * Models one arena level as a ground line of points, a base height baseY and obstacle ranges, and
 * answers questions about ground height and free horizontal space. attach stores the landscape and
 * then calls populate, so geometry, createActors, findVacantRanges and isRangeVacant can only work
 * after attach, because landscape is lateinit. createActors projects the points through the
 * landscape's projector into segment actors, while getHeightAt interpolates the unprojected
 * points. Nested types carry an animation spec and the level ids, including extra spots.
 */
package yo.lib.mp.gl.landscape.arena

import rs.core.FloatRange
import rs.lib.mp.math.Vector2
import rs.lib.mp.pixi.LineSegment
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.core.LandscapeHost

/**
 * levelId is fixed from baseId. baseY is the height used when there are no points, and it is the
 * height at which the scene edges are measured.
 */
abstract class ArenaLevel(baseId: LevelId, val baseY: Float) {

    val levelId: LevelId = baseId

    var obstacles: Array<ArenaObstacle> = emptyArray()

    protected lateinit var landscape: ArenaLandscape

    // Ground line points; their x coordinates must be strictly increasing
    var points: Array<Vector2> = emptyArray()
        set(value) {
            field = value
            // NaN lets the first point pass. For x coordinates 0, 5, 5 the check fails on the
            // third point, because 5 > 5 is false.
            var x = Float.NaN
            value.forEach {
                check(x.isNaN() || it.getCoords()[0] > x)
                x = it.getCoords()[0]
            }
        }

    open val startAnimation: AnimationSpec? = null

    open val currentAnimation: AnimationSpec? = null


    /**
     * populate receives the landscape as its host only after it has been stored, so overrides may
     * already use geometry.
     */
    open fun attach(landscape: ArenaLandscape) {
        this.landscape = landscape
        populate(landscape)
    }

    /**
     * Each read asks the landscape again. Reading it before attach throws
     * UninitializedPropertyAccessException.
     */
    val geometry: ArenaActorState
        get() = landscape.getSceneGeometry()

    abstract fun populate(host: LandscapeHost)

    // Creates one actor per segment of the projected ground line, spanning the whole landscape width
    fun createActors(): Array<LandscapeActor> {
        val projector = landscape.projector
        val projectedPoints: MutableList<Vector2> = ArrayList()
        var y = 0f
        // The line starts at x 0, at the height projectY gives for 0 and baseY.
        val min: Float = projector.projectY(y, baseY)
        val max: Float = landscape.getWidth()
        projectedPoints.add(Vector2(0f, min))
        var x = 0f
        points.forEachIndexed { i, it ->
            val v = projector.project(it)
            // A first point projected at x ≤ 0 replaces the start point. Otherwise the start takes
            // that point's y, which makes the first segment flat. For example, the start (0, min)
            // and a first point at (30, 100) become (0, 100) and (30, 100).
            if (i == 0){
                if (v.getCoords()[0] <= x){
                    projectedPoints[0] = v
                } else {
                    projectedPoints[0].getCoords()[1] = v.getCoords()[1]
                    projectedPoints.add(v)
                }
            } else {
                projectedPoints.add(v)
            }
            x = v.getCoords()[0]
        }
        // The line is extended flat to the landscape width. With no points, x stays 0, giving one
        // segment from (0, min) to (max, min).
        if (x < max) {
            projectedPoints.add(Vector2(max, projectedPoints.last().getCoords()[1]))
        }

        val actors: MutableList<LandscapeActor> = ArrayList()
        var previous: Vector2? = null
        for (point in projectedPoints) {
            if (previous != null) {
                val context = landscape.getActorContext()
                val segment = LineSegment()
                segment.setStart(previous)
                segment.setEnd(point)
                val actor = LandscapeActor(context, segment)
                // The depth comes from the unprojected end point's y plus 1.
                val projectedPoint = projector.unproject(point)
                actor.setAlpha(.5f)
                actor.setProjected(false)
                actor.setWorldZ(projectedPoint.getCoords()[1] + 1f)
                actor.setZOrderUpdateEnabled(true)

                actors.add(actor)
            }
            previous = point
        }
        return actors.toTypedArray()
    }

    /**
     * A NaN minLength keeps every vacant range.
     */
    fun findVacantXRanges(minLength: Float = Float.NaN): Array<FloatRange> {
        return findVacantRanges(obstructions, minLength)
    }

    /**
     * The walk treats the ranges as sorted by start and merges overlaps. With edges 0..100 and
     * obstructions [10,20] and [15,30], it yields [0,10]; then 20 > 15 moves the start to 30, and
     * the result ends with [30,100]. An obstruction that starts exactly at rangeStart adds a
     * zero-length range, which a positive minLength drops.
     */
    fun findVacantRanges(obstructedRanges: Array<FloatRange>, minLength: Float): Array<FloatRange> {
        val min = geometry.getEdge(1, baseY)
        val max = geometry.getEdge(2, baseY)


        var rangeStart = min
        val vacantRanges: MutableList<FloatRange> = ArrayList()
        for (r in obstructedRanges) {
            if (rangeStart > r.start) {
                rangeStart = maxOf(rangeStart, r.end)
            } else {
                vacantRanges.add(FloatRange(rangeStart, r.start))
                rangeStart = r.end
            }
        }
        if (max > rangeStart) {
            vacantRanges.add(FloatRange(rangeStart, max))
        }

        if (minLength.isNaN()) {
            return vacantRanges.toTypedArray()
        } else {
            val sufficientRanges: MutableCollection<FloatRange> = ArrayList()
            vacantRanges.forEach{
                if (it.length >= minLength) sufficientRanges.add(it)
            }
            return sufficientRanges.toTypedArray()
        }
    }

    open val obstructions: Array<FloatRange> = emptyArray()

    fun zAt(x: Float): Float = getHeightAt(x)

    // Linear interpolation of the ground line height, baseY when there are no points
    fun getHeightAt(x: Float): Float {
        // Before the first point the height is that point's y, and after the last point it is the
        // last y. With points (0,10) and (10,20), x = 5 gives 10 + 5·10/10 = 15.
        if (points.isNotEmpty()) {
            var previous: Vector2? = null
            for (p in points) {
                if (x < p.getCoords()[0]) {
                    return if (previous == null) {
                        p.getCoords()[1]
                    } else {
                        previous.getCoords()[1] + (x - previous.getCoords()[0]) * (p.getCoords()[1] - previous.getCoords()[1]) / (p.getCoords()[0] - previous.getCoords()[0])
                    }
                }
                previous = p
            }
            return checkNotNull(previous).getCoords()[1]
        }

        return baseY
    }

    /**
     * A reversed range throws IllegalArgumentException. A range is vacant only if it lies inside
     * both edges and overlaps no obstruction.
     */
    fun isRangeVacant(range: FloatRange): Boolean {
        require(range.start <= range.end)

        val min = geometry.getEdge(1, baseY)
        val max = geometry.getEdge(2, baseY)

        if (range.start < min || range.end > max) {
            return false
        }

        for (obstructedRange in obstructions) {
            if (obstructedRange.overlaps(range)) {
                return false
            }
        }

        return true
    }

    class AnimationSpec(val animName: String, val isLooping: Boolean)

    /** Places of the arena that are not one of its levels (e.g. the pond's ice rink), with their level ids. */
    enum class Spot : LevelId {
        ICE_RINK;

        override val asString: String
            get() = name.lowercase()

        /**
         * The spot is its own level id.
         */
        val id: LevelId
            get() = this
    }

    interface LevelId {

        /**
         * getUndefined and none return the same single object, so identity comparisons between
         * them match.
         */
        companion object LevelIdConstants {
            private val UNDEFINED: LevelId = object : LevelId{
                override val asString: String
                    get() = "undef"

            }

            fun getUndefined(): LevelId = UNDEFINED

            fun none(): LevelId = UNDEFINED
        }

        val asString: String
    }
}
