package rs.core

import kotlin.random.Random

/**
 * Directions are Ints: 0 none, 1 left (sign −1), 2 right (sign +1), 3 and 4 vertical. The
 * helpers have several names each, as their callers use them.
 */
object DirectionUtil {

    const val NONE = 0
    const val LEFT = 1
    const val RIGHT = 2

    /** −1 for left, +1 for right, 0 otherwise. */
    @JvmStatic
    fun sign(direction: Int): Float = when (direction) {
        LEFT -> -1f
        RIGHT -> 1f
        else -> 0f
    }

    @JvmStatic fun toSign(direction: Int): Float = sign(direction)
    @JvmStatic fun getSign(direction: Int): Float = sign(direction)
    @JvmStatic fun getSignX(direction: Int): Float = sign(direction)
    @JvmStatic fun dx(direction: Int): Float = sign(direction)

    /**
     * The index offset of a step in [direction] along an ordered list: −1 for left and for 3
     * (the one before), +1 for right and for 4 (the one after), 0 otherwise.
     */
    @JvmStatic
    fun toOffset(direction: Int): Int = when (direction) {
        LEFT, 3 -> -1
        RIGHT, 4 -> 1
        else -> 0
    }

    /** Left for right and right for left; other values stay. */
    @JvmStatic
    fun opposite(direction: Int): Int = when (direction) {
        LEFT -> RIGHT
        RIGHT -> LEFT
        else -> direction
    }

    @JvmStatic fun flip(direction: Int): Int = opposite(direction)
    @JvmStatic fun invert(direction: Int): Int = opposite(direction)
    @JvmStatic fun reverse(direction: Int): Int = opposite(direction)

    /** Mirrors a left/right index (1 left, 2 right). */
    @JvmStatic fun mirror(index: Int): Int = opposite(index)

    /** The side an actor going in [direction] comes in from: the opposite one. */
    @JvmStatic fun toSide(direction: Int): Int = opposite(direction)
    @JvmStatic fun startSide(direction: Int): Int = opposite(direction)

    /** Left or right, at even odds. */
    @JvmStatic
    fun randomDirection(): Int = if (Random.nextBoolean()) LEFT else RIGHT

    @JvmStatic fun random(): Int = randomDirection()

    /** Left for a negative value, right for a positive one, none for 0. */
    @JvmStatic
    fun fromSign(value: Float): Int = when {
        value < 0f -> LEFT
        value > 0f -> RIGHT
        else -> NONE
    }

    @JvmStatic fun fromValue(value: Float): Int = fromSign(value)
    @JvmStatic fun directionForDx(dx: Float): Int = fromSign(dx)

    @JvmStatic
    fun isVertical(direction: Int): Boolean = direction == 3 || direction == 4

    /** One of the named directions 1..4. */
    @JvmStatic
    fun isValid(direction: Int): Boolean = direction in 1..4

    /** Left stays left; anything else becomes right. */
    @JvmStatic
    fun normalize(direction: Int): Int = if (direction == LEFT) LEFT else RIGHT

    /** The direction as it is (the callers' representation is the same). */
    @JvmStatic
    fun convert(direction: Int): Int = direction

    /** 0 for left, 1 for right (and anything else). */
    @JvmStatic
    fun directionToIndex(direction: Int): Int = if (direction == LEFT) 0 else 1

    /** 0 → left, otherwise right. */
    @JvmStatic
    fun indexToDirection(index: Int): Int = if (index == 0) LEFT else RIGHT

    @JvmStatic
    fun toName(direction: Int): String = when (direction) {
        LEFT -> "left"
        RIGHT -> "right"
        3 -> "up"
        4 -> "down"
        else -> "none"
    }

    @JvmStatic fun nameOf(direction: Int): String = toName(direction)
    @JvmStatic fun directionToString(direction: Int): String = toName(direction)
}

/** The direction helpers under a shorter name. */
typealias Direction = DirectionUtil
