/*
 * Checks that a request subclass whose execute() fills payload and sets isReady is not ready
 * before the call and is ready after it, with the given bytes.
 */
package rs.weather.radar.tile.request

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TileRequestTest {

    private class PngRequest(private val bytes: ByteArray) : TileRequest() {
        override fun execute() {
            payload = bytes
            isReady = true
        }
    }

    @Test
    fun executeMakesTheRequestReadyWithItsPayload() {
        val bytes = byteArrayOf(1, 2, 3)
        val request = PngRequest(bytes)
        assertFalse(request.isReady)

        request.execute()

        assertTrue(request.isReady)
        // assertEquals compares arrays by reference here, so the payload must be the very array
        // that was given.
        assertEquals(bytes, request.payload)
    }
}
