package yo.nativeland.village

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The village's own hooks decide these jobs, where the bases call them. */
class VillageHooksTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    @Test
    fun grandpaRunsWithTheRunSettingsOfHisWalkSetUp() {
        val village = TestVillage(Calendar.JULY)
        val grandpa = village.arena.grandpa
        grandpa.loadAsync()
        assertTrue(village.runUntilSeconds(5) { grandpa.isLoaded })
        grandpa.selectMoveMode("run")
        assertEquals(3f, grandpa.speedScale)
    }
}
