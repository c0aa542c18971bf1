/*
 * An October village should give the tree the "autumn" skin and place it at x -480 and depth 909,
 * within 0.01.
 */
package yo.nativeland.village.tree

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import yo.nativeland.village.TestVillage

class TreeTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    @Test
    fun theTreeWearsTheSeasonAndStandsOnItsSpot() {
        val tree = TestVillage(Calendar.OCTOBER).arena.tree.tree
        assertEquals("autumn", tree.skin)
        assertEquals(-480f, tree.worldX, 0.01f)
        assertEquals(909f, tree.worldZ, 0.01f)
    }
}
