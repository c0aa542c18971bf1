package yo.lib.mp.gl.landscape.arena

import kotlin.math.roundToInt

/**
 * The eight walk angles as indexes 0 to 7: index i is i * 45 degrees from +x toward +z (0 right,
 * 2 away from the viewer, 4 left, 6 toward the viewer).
 */
object Angle8Util {
    /** Direction 1 (left) faces index 4; any other direction faces index 0 (right). */
    fun fromDirection(direction: Int): Int = if (direction == 1) 4 else 0

    /** The index nearest to [degrees]. */
    fun fromDegrees(degrees: Float): Int = ((degrees / 45f).roundToInt() % 8 + 8) % 8

    fun isHorizontal(angle8: Int): Boolean = angle8 % 4 == 0

    fun isVertical(angle8: Int): Boolean = angle8 % 4 == 2

    fun isDiagonal(angle8: Int): Boolean = angle8 % 2 == 1
}

/** The walk angles in degrees (multiples of 45, 0 to 315), as Angle8Util reads them by index. */
object WalkAngle {
    fun findIndex(degrees: Float): Int = Angle8Util.fromDegrees(degrees)

    fun isHorizontal(degrees: Int): Boolean = Angle8Util.isHorizontal(findIndex(degrees.toFloat()))

    fun isVertical(degrees: Int): Boolean = Angle8Util.isVertical(findIndex(degrees.toFloat()))

    fun isDiagonal(degrees: Int): Boolean = Angle8Util.isDiagonal(findIndex(degrees.toFloat()))

    /** The side an angle faces: 2 (right) for 0 ± 45..90, 1 (left) for 180 ± 45..90, 0 for straight away or toward. */
    fun getSide(degrees: Int): Int {
        val i = findIndex(degrees.toFloat())
        return when (i) {
            7, 0, 1 -> 2
            3, 4, 5 -> 1
            else -> 0
        }
    }

    /** The angle turned 45 degrees to either side, at random. */
    fun randomTurn(degrees: Int): Int = ((degrees + if (kotlin.random.Random.nextBoolean()) 45 else -45) % 360 + 360) % 360

    fun getDirection(index: Int): Direction = Direction.entries[((index % 8) + 8) % 8]

    enum class Direction {
        RIGHT, BACK_RIGHT, BACK, BACK_LEFT, LEFT, FRONT_LEFT, FRONT, FRONT_RIGHT;

        fun getName(): String = name.lowercase()
    }

    enum class Kind {
        HORIZONTAL, VERTICAL, DIAGONAL
    }

    enum class Facing {
        FRONT, BACK
    }
}
