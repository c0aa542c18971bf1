package rs.core.random

/** Picks one of its values by weight on each [next] / [pick] (see [RandomUtil.pickWeighted]). */
open class WeightedRandom<T>(vararg items: Pair<Float, T>) {

    private val items: Array<out Pair<Float, T>> = items

    /**
     * The same, from an array of pairs. The unused parameter only gives this constructor its
     * own JVM signature beside the vararg one.
     */
    constructor(items: Array<Pair<Float, T>>, @Suppress("UNUSED_PARAMETER") fromArray: Unit = Unit) : this(*items)

    fun next(): T = RandomUtil.pickWeighted(*items)

    fun pick(): T = next()
}

/** A weighted pick of names. */
class WeightedChoice(vararg items: Pair<Float, String>) : WeightedRandom<String>(*items)
