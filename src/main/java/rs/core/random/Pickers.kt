package rs.core.random

import kotlin.random.Random

/** Something with a weight for [ArrayPicker.pickWeighted]. */
interface Weighted {
    val weight: Float
}

/** Picks from fixed items: uniformly, or by their [Weighted.weight] (1 for items without one). */
class ArrayPicker<T>(vararg items: T) {

    private val items: List<T> = items.toList()

    fun pick(): T = RandomUtil.pick(items)

    fun pickWeighted(): T = RandomUtil.pickWeighted(*items.map { ((it as? Weighted)?.weight ?: 1f) to it }.toTypedArray())
}

/** Picks indices and avoids the last [memory] picks while there are other indices to pick. */
class RandomIndexPicker(private val memory: Int) {

    private val recent = ArrayDeque<Int>()

    fun pick(size: Int): Int {
        require(size > 0) { "nothing to pick from" }
        val free = (0 until size).filter { it !in recent }
        val i = if (free.isEmpty()) Random.nextInt(size) else free[Random.nextInt(free.size)]
        recent.addLast(i)
        while (recent.size > memory) recent.removeFirst()
        return i
    }
}

/** A random sequence that repeats for the same seed. */
class SeededRandom(seed: Int) {

    private val random = Random(seed)

    fun nextInt(bound: Int): Int = random.nextInt(bound)

    fun nextFloat(): Float = random.nextFloat()
}
