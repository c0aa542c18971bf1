/*
 * Checks the random helpers by what they return. Weighted picks are counted over many draws, and a
 * single-entry array and weighted actions are tried. The index picker must avoid its recent picks,
 * and seeded sequences must repeat.
 */
package rs.core.random

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RandomTest {

    @Test
    fun weightedPicksFollowTheWeightsAndSkipZeroWeights() {
        val counts = HashMap<String, Int>()
        repeat(4000) {
            val v = RandomUtil.pickWeighted(3f to "a", 1f to "b", 0f to "never")
            counts[v] = (counts[v] ?: 0) + 1
        }
        assertEquals(null, counts["never"])
        // Weights 3, 1 and 0 give "a" an expected share of 3/4 = 0.75, or about 3000 of 4000
        // draws. The 0.7 to 0.8 band leaves room for chance, and the zero weight must never be
        // drawn.
        val share = counts.getValue("a") / 4000f
        assertTrue("share of a was $share", share in 0.7f..0.8f)
    }

    @Test
    fun weightedRandomFromAnArrayAndRunWeightedPickActions() {
        assertEquals("only", WeightedRandom(arrayOf(1f to "only")).next())
        var ran = ""
        RandomUtil.runWeighted(0f to { ran = "no" }, 1f to { ran = "yes" })
        assertEquals("yes", ran)
    }

    @Test
    fun theIndexPickerAvoidsItsRecentPicks() {
        val picker = RandomIndexPicker(2)
        repeat(50) {
            // The picker keeps its history across the repeats. Every run of three picks out of
            // indices 0..2 must still hold three different values.
            val picks = listOf(picker.pick(3), picker.pick(3), picker.pick(3))
            assertEquals(3, picks.toSet().size)
        }
    }

    @Test
    fun seededRandomsRepeat() {
        val a = SeededRandom(2)
        val b = SeededRandom(2)
        assertEquals(List(5) { a.nextInt(5) }, List(5) { b.nextInt(5) })
    }
}
