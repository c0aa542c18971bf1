/*
 * Checks the hash combining, terminated appending and scaled sum helpers with small worked values.
 */
package ru.rustore.sdk.billingclient.util

import org.junit.Assert.assertEquals
import org.junit.Test
import ru.rustore.sdk.billingclient.arithmetic.Arithmetic

class UtilsTest {
    @Test
    fun combineHashAddsThenMultiplies() {
        // The seed 1 is added to the hash of "b", and the sum is then multiplied by 31.
        assertEquals((1 + "b".hashCode()) * 31, HashUtils.combineHash("b", 1, 31))
    }

    @Test
    fun appendTerminatedBuildsOnTheBuffer() {
        val sb = StringBuilder("a,")
        assertEquals("a,b,", StringUtils.appendTerminated(sb, "b", ','))
        // The same builder is reused, so the second call extends "a,b," and uses the terminator it
        // is given.
        assertEquals("a,b,c;", StringUtils.appendTerminated(sb, "c", ';'))
    }

    @Test
    fun scaledSumAddsThenMultiplies() {
        // (2 + 3) * 4 = 20.
        assertEquals(20, Arithmetic.scaledSum(2, 3, 4))
    }
}
