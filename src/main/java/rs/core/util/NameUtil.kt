/*
 * Builds arrays of a prefix followed by consecutive numbers; every other function and the three
 * aliases lead to numbered with the same arguments.
 */
package rs.core.util

/**
 * Numbered names: `numbered("idle_", 3, 1)` gives idle_1, idle_2, idle_3. The callers use many
 * names for it; all are here, and NamesUtil, StringUtil and StringArrayUtil are this object.
 */
object NameUtil {

    /**
     * Element i is prefix + (start + i), so numbered("n", 2, 0) gives n0, n1; a count of 0 gives
     * an empty array and a negative count throws.
     */
    @JvmStatic
    fun numbered(prefix: String, count: Int, start: Int): Array<String> = Array(count) { prefix + (start + it) }

    /**
     * These nine differ only in name and pass their arguments straight through.
     */
    @JvmStatic fun generate(prefix: String, count: Int, start: Int) = numbered(prefix, count, start)
    @JvmStatic fun numberedNames(prefix: String, count: Int, start: Int) = numbered(prefix, count, start)
    @JvmStatic fun createNames(prefix: String, count: Int, start: Int) = numbered(prefix, count, start)
    @JvmStatic fun makeSequence(prefix: String, count: Int, start: Int) = numbered(prefix, count, start)
    @JvmStatic fun makeNames(prefix: String, count: Int, start: Int) = numbered(prefix, count, start)
    @JvmStatic fun generateNames(prefix: String, count: Int, start: Int) = numbered(prefix, count, start)
    @JvmStatic fun range(prefix: String, count: Int, start: Int) = numbered(prefix, count, start)
    @JvmStatic fun createNumbered(prefix: String, count: Int, start: Int) = numbered(prefix, count, start)
    @JvmStatic fun createIndexedNames(prefix: String, count: Int, start: Int) = numbered(prefix, count, start)
}

/**
 * These aliases are compile-time names only; all three are NameUtil itself.
 */
typealias NamesUtil = NameUtil
typealias StringUtil = NameUtil
typealias StringArrayUtil = NameUtil
