package yo.nativeland.village

import java.util.Calendar
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.Clock

class VillageArenaTest {
    /** A loaded, attached and playing village whose door stands open. */
    private fun openDoorVillage(): VillageLandscape {
        val (landscape, _) = villageAt(Calendar.JULY, "RU")
        landscape.createLoadTask().start()
        landscape.attach()
        landscape.setPlay(true)
        landscape.house.doorState.setOpen(true)
        return landscape
    }

    @Test
    fun aLongPauseResetsTheVillage() {
        val landscape = openDoorVillage()
        landscape.setPlay(false)
        Clock.advance(6 * 60 * 1000L)
        landscape.setPlay(true)
        assertFalse(landscape.house.doorState.isOpen())
    }

    @Test
    fun aShortPauseLeavesTheVillageAsItWas() {
        val landscape = openDoorVillage()
        landscape.setPlay(false)
        Clock.advance(2 * 60 * 1000L)
        landscape.setPlay(true)
        assertTrue(landscape.house.doorState.isOpen())
    }
}
