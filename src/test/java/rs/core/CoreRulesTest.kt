/*
 * Unit tests that pin down the core helpers' rules: direction signs, flips and indices, numbered
 * names, float ranges and colour transforms.
 */
package rs.core

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.util.NameUtil
import rs.lib.mp.color.ColorTransformUtil
import rs.lib.mp.color.ColorUtil

class CoreRulesTest {

    @Test
    fun directionsFlipStepAndComeFromTheOtherSide() {
        assertEquals(-1f, DirectionUtil.sign(1))
        assertEquals(2, Direction.flip(1))
        assertEquals(1, DirectionUtil.toSide(2))
        assertEquals(listOf(-1, 1, -1, 1, 0), listOf(1, 2, 3, 4, 0).map { DirectionUtil.toOffset(it) })
        assertEquals(0, DirectionUtil.directionForDx(0f))
        // directionToIndex(1) plus one, taken mod 2, gives the other index, which maps back to
        // direction 2, the flip of 1.
        assertEquals(2, DirectionUtil.indexToDirection((DirectionUtil.directionToIndex(1) + 1) % 2))
    }

    @Test
    fun numberedNamesStartAtTheGivenNumber() {
        assertArrayEquals(arrayOf("idle_2", "idle_3"), NameUtil.numbered("idle_", 2, 2))
    }

    @Test
    fun rangesDrawInsideAndOverlapOnlyBeyondAnEndPoint() {
        val r = FloatRange(10f, 20f)
        repeat(100) { assertTrue(r.random() in 10f..20f) }
        assertTrue(r.overlaps(Range(19f, 30f)))
        // A range that starts exactly at 20 only touches r's end, so it does not overlap, while
        // one from 19 does.
        assertFalse(r.overlaps(Range(20f, 30f)))
        assertEquals(5f, FloatInterval(5f).value())
    }

    @Test
    fun colourTransformsConcatenateInOrder() {
        val a = ColorTransformUtil.create()
        ColorTransformUtil.setColor(a, 0x808080)
        a[4] = 0.1f
        val b = ColorUtil.createTransform(0.5f)
        b[4] = 0.2f

        // a is both an input and the output, so the expected values hold only if concat reads a
        // before writing into it.
        ColorTransformUtil.concat(a, b, a)

        // Each channel of 0x808080 is 0x80, which is 128, so the first entry is 128/255, and the
        // offsets at index 4 add up to 0.3.
        assertEquals(128 / 255f, a[0], 1e-6f)
        assertEquals(0.5f, a[3], 1e-6f)
        assertEquals(0.1f + 0.2f, a[4], 1e-6f)
        assertEquals(0x404040, ColorUtil.mix(0x000000, 0x808080, 0.5f))
    }
}
