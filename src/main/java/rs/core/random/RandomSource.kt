package rs.core.random

import rs.core.Range

/** Random picks under other names (see [RandomUtil]). */
object RandomSource {
    @JvmStatic fun <T> pick(items: Array<out T>): T = RandomUtil.pick(items)
    @JvmStatic fun <T> pick(items: List<T>): T = RandomUtil.pick(items)
    @JvmStatic fun <T> pickRandom(items: Array<out T>): T = RandomUtil.pick(items)
    @JvmStatic fun <T> pickRandom(items: List<T>): T = RandomUtil.pick(items)
    @JvmStatic fun randomInRange(range: Range): Float = range.random()

    /** Runs one of the actions, picked by weight. */
    @JvmStatic fun choose(vararg actions: Pair<Float, () -> Unit>) = RandomUtil.runWeighted(*actions)
}

/** Random picks under other names (see [RandomUtil]). */
object RandomPicker {
    @JvmStatic fun <T> pick(items: Array<out T>): T = RandomUtil.pick(items)
    @JvmStatic fun <T> pick(items: List<T>): T = RandomUtil.pick(items)
}

/** Random picks under other names (see [RandomUtil]). */
object RandomHelper {
    @JvmStatic fun <T> item(items: Array<out T>): T = RandomUtil.pick(items)
    @JvmStatic fun <T> item(items: List<T>): T = RandomUtil.pick(items)
}

/** Random picks under other names (see [RandomUtil]); Java reaches it as Randomizer.INSTANCE. */
object Randomizer {
    fun <T> pick(items: Array<out T>): T = RandomUtil.pick(items)
    fun <T> pick(items: List<T>): T = RandomUtil.pick(items)
    fun runWeighted(vararg actions: Pair<Float, () -> Unit>) = RandomUtil.runWeighted(*actions)
}
