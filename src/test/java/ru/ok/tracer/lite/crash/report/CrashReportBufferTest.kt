/*
 * Under Robolectric, a buffer built with 16 must give an empty snapshot before anything is
 * written.
 */
package ru.ok.tracer.lite.crash.report

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CrashReportBufferTest {
    @Test
    fun snapshotOfANewBufferIsEmpty() {
        assertTrue(CrashReportBuffer(16).snapshot().isEmpty())
    }
}
