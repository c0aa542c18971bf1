package rs.core.random

import rs.core.Range
import kotlin.random.Random

/**
 * Random picks. Callers use many names for the same few jobs: a uniform pick from an array or a
 * list, a weighted pick from (weight to value) pairs, running a weighted pick of actions, and a
 * float between two bounds or in a [Range].
 */
object RandomUtil {

    /** A uniform pick; null (for a nullable T) from an empty array. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic fun <T> pick(items: Array<out T>): T = (if (items.isEmpty()) null else items[Random.nextInt(items.size)]) as T
    @JvmStatic fun <T> pick(items: List<T>): T = items[Random.nextInt(items.size)]
    @JvmStatic fun <T> randomItem(items: Array<out T>): T = pick(items)
    @JvmStatic fun <T> randomItem(items: List<T>): T = pick(items)
    @JvmStatic fun <T> randomElement(items: Array<out T>): T = pick(items)
    @JvmStatic fun <T> pickOne(items: Array<out T>): T = pick(items)

    @JvmStatic fun randomIndex(items: List<*>): Int = Random.nextInt(items.size)

    /**
     * One of the values, each with the odds of its weight against the sum of the weights
     * (weights need not add up to 1); with no positive weight, the first value.
     */
    @JvmStatic
    fun <T> pickWeighted(vararg items: Pair<Float, T>): T {
        require(items.isNotEmpty()) { "nothing to pick from" }
        val total = items.sumOf { maxOf(it.first, 0f).toDouble() }
        if (total <= 0.0) return items[0].second
        var r = Random.nextDouble() * total
        for (item in items) {
            r -= maxOf(item.first, 0f)
            if (r < 0) return item.second
        }
        return items.last { it.first > 0f }.second
    }

    @JvmStatic fun <T> weightedChoice(vararg items: Pair<Float, T>): T = pickWeighted(*items)

    /** Runs one of the actions, picked by weight. */
    @JvmStatic
    fun runWeighted(vararg actions: Pair<Float, () -> Unit>) {
        pickWeighted(*actions)()
    }

    /** A float from [min] (inclusive) to [max] (exclusive); [min] when they are equal. */
    @JvmStatic
    fun range(min: Float, max: Float): Float = if (min == max) min else min + (max - min) * Random.nextFloat()

    @JvmStatic fun randomFloat(min: Float, max: Float): Float = range(min, max)
    @JvmStatic fun nextFloat(min: Float, max: Float): Float = range(min, max)
    @JvmStatic fun floatBetween(min: Float, max: Float): Float = range(min, max)

    /** A long from [min] (inclusive) to [max] (exclusive). */
    @JvmStatic fun nextLong(min: Long, max: Long): Long = Random.nextLong(min, max)

    @JvmStatic fun randomInRange(range: Range): Float = range.random()
    @JvmStatic fun inRange(range: Range): Float = range.random()
    @JvmStatic fun floatIn(range: Range): Float = range.random()
    @JvmStatic fun randomIn(range: Range): Float = range.random()
}
