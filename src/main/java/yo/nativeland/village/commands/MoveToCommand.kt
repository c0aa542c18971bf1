package yo.nativeland.village.commands

import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

/**
 * A walk to navigation point [targetId] (plus [offset]), or along a route of points one after
 * another (reversed: from the last back to the first). It puts the walk (a go to each point, with
 * a stop at the last one when withStop or exact is set) in front of the queue and finishes; with
 * loop, the route starts over after its last point.
 */
class MoveToCommand private constructor(
    private val route: IntArray,
    private val offset: Vector2,
    private val withStop: Boolean
) : ArenaCommand() {
    private var exact = false
    private var reversed = false
    private var loop = false

    @JvmOverloads
    constructor(targetId: Int, offset: Vector2 = Vector2(), withStop: Boolean = false) : this(intArrayOf(targetId), offset, withStop)

    constructor(route: Array<Int>) : this(route.toIntArray(), Vector2(), false)

    fun setExact(value: Boolean) {
        exact = value
    }

    fun setReversed(value: Boolean) {
        reversed = value
    }

    fun setLoop(value: Boolean) {
        loop = value
    }

    override fun start() {
        val ids = if (reversed) route.reversed() else route.toList()
        val walk = ArrayList<ArenaCommand>()
        ids.forEachIndexed { i, id ->
            val last = i == ids.lastIndex
            walk.add(CommandGo(id, if (last) offset else Vector2()).also {
                it.withStop = last && (withStop || exact)
                it.exact = last && exact
            })
        }
        if (loop) {
            walk.add(MoveToCommand(route, offset, withStop).also {
                it.exact = exact
                it.reversed = reversed
                it.loop = true
            })
        }
        script.commandProcessor.insertAll(0, walk)
        finish()
    }

    override val name2: String
        get() = "moveTo(${route.joinToString()})"
}
