package yo.nativeland.village

import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test
import yo.lib.mp.model.landscape.ui.LandscapeAction

class SeasonalActionControllerTest {
    private fun available(actions: List<LandscapeAction>) = actions.filter { it.isAvailable }.map { it.id }

    @Test
    fun startSetsTheSeasonsActions() {
        val (_, actions) = villageAt(Calendar.JULY, "RU", "ski", "swim", "scythe", "grandpa")
        assertEquals(listOf("swim", "scythe", "grandpa"), available(actions))
    }

    @Test
    fun winterTurnsSummerActionsAndTheScytheOff() {
        val (_, actions) = villageAt(Calendar.JANUARY, "RU", "ski", "swim", "scythe", "stork")
        assertEquals(listOf("ski"), available(actions))
    }

    @Test
    fun newYearActionsNeedWinterAndMorozNeedsRussia() {
        val (_, winterWest) = villageAt(Calendar.DECEMBER, "US", "moroz", "santa", "baba_yaga", "witch")
        assertEquals(listOf("santa", "baba_yaga", "witch"), available(winterWest))
        val (_, winterRussia) = villageAt(Calendar.DECEMBER, "RU", "moroz", "santa")
        assertEquals(listOf("moroz", "santa"), available(winterRussia))
        val (_, summer) = villageAt(Calendar.JUNE, "RU", "moroz", "santa")
        assertEquals(emptyList<String>(), available(summer))
    }

    @Test
    fun aChangeOfLocationRecomputesTheActions() {
        val (landscape, actions) = villageAt(Calendar.DECEMBER, "RU", "moroz")
        var notified = 0
        landscape.onActionsChange.add { notified++ }
        landscape.context.setLocation("ny", "US", TimeZone.getTimeZone("UTC"))
        assertEquals(emptyList<String>(), available(actions))
        assertEquals(1, notified)
    }
}
