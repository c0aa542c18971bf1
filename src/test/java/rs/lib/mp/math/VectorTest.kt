/*
 * Checks that vector operations return new vectors and that the array accessors share one backing
 * array. It also checks that rotation and angles work in degrees, and covers line intersection,
 * side tests, extension and reversal.
 */
package rs.lib.mp.math

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import rs.lib.mp.geom.GeomUtil

class VectorTest {

    @Test
    fun operationsReturnNewVectorsAndEveryArrayNameIsTheSameArray() {
        val v = Vector2(3f, 4f)
        // (3, 4) + (1, 1) = (4, 5), and doubled this is (8, 10). v itself stays (3, 4), and its
        // length of 5 normalizes it to (0.6, 0.8).
        val w = v.add(Vector2(1f, 1f)).mult(2f)

        assertEquals(Vector2(8f, 10f), w)
        assertEquals(Vector2(3f, 4f), v)
        assertEquals(Vector2(0.6f, 0.8f), v.normalize())
        // data, values and coords() must return the same array, so a write through coords() shows
        // in x.
        assertSame(v.data, v.values)
        v.coords()[0] = 1f
        assertEquals(1f, v.x)
    }

    @Test
    fun rotateTurnsCounterClockwiseInDegrees() {
        val r = Vector2(1f, 0f).rotate(90f)
        assertEquals(0f, r.x, 1e-6f)
        assertEquals(1f, r.y, 1e-6f)
        // (0, 2) points along y and (0.6, 0) along x, so the angle between them is 90 degrees
        // whatever their lengths.
        assertEquals(90f, VectorMath.angleBetween(Vector2(0f, 2f), Vector2(0.6f, 0f)), 1e-4f)
    }

    @Test
    fun linesIntersectAsAFractionAndTellTheOuterSide() {
        val path = Line(Vector2(0f, 0f), Vector2(10f, 0f))
        val border = Line(Vector2(5f, -1f), Vector2(5f, 1f))

        // The vertical border at x = 5 crosses the 10-long path halfway, so the result is 0.5. A
        // parallel line gives null.
        assertEquals(0.5f, path.intersect(border)!!, 1e-6f)
        assertNull(path.intersect(Line(Vector2(0f, 1f), Vector2(10f, 1f))))
        // The border runs up; its left (x < 5) is beyond it.
        assertEquals(true, GeomUtil.isBeyond(border, Vector2(4f, 0f)))
        assertEquals(false, GeomUtil.isBeyond(border, path.getEnd()))

        path.extend(5f)
        // extend(5) moves the end 5 units further along the path, from (10, 0) to (15, 0).
        // reverse() then swaps the ends.
        assertEquals(Vector2(15f, 0f), path.getEnd())
        path.reverse()
        assertEquals(Vector2(0f, 0f), path.getEnd())
    }
}
