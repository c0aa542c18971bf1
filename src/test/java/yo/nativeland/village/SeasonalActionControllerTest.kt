/*
 * Checks which village actions are available for a month and a country. TestVillage builds every
 * given id as an action that starts unavailable. The tests read isAvailable back once the village
 * has started, and again after a change of location.
 */
package yo.nativeland.village

import java.util.Calendar
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import yo.lib.mp.model.landscape.ui.LandscapeAction

class SeasonalActionControllerTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    private fun villageAt(month: Int, country: String, vararg actionIds: String) =
        TestVillage(month, country = country, actionIds = actionIds.toList())

    /**
     * Keeps the given order, so each expected list is the input ids with the unavailable ones
     * removed.
     */
    private fun available(actions: List<LandscapeAction>) = actions.filter { it.isAvailable }.map { it.id }

    @Test
    fun startSetsTheSeasonsActions() {
        val village = villageAt(Calendar.JULY, "RU", "ski", "swim", "scythe", "grandpa")
        // In a Russian July, ski is off while swim, scythe and grandpa are on.
        assertEquals(listOf("swim", "scythe", "grandpa"), available(village.actions))
    }

    @Test
    fun winterTurnsSummerActionsAndTheScytheOff() {
        val village = villageAt(Calendar.JANUARY, "RU", "ski", "swim", "scythe", "stork")
        // In January only ski stays on; swim, scythe and stork are all off.
        assertEquals(listOf("ski"), available(village.actions))
    }

    @Test
    fun newYearActionsNeedWinterAndMorozNeedsRussia() {
        // In a US December, santa and witch are on, while moroz and baba_yaga are off.
        assertEquals(listOf("santa", "witch"),
            available(villageAt(Calendar.DECEMBER, "US", "moroz", "santa", "baba_yaga", "witch").actions))
        assertEquals(listOf("moroz", "santa"), available(villageAt(Calendar.DECEMBER, "RU", "moroz", "santa").actions))
        // In June neither new-year action is on, even in Russia.
        assertEquals(emptyList<String>(), available(villageAt(Calendar.JUNE, "RU", "moroz", "santa").actions))
    }

    @Test
    fun eachCultureHasItsOwnVisitors() {
        assertEquals(listOf("baba_yaga", "gorynych"),
            available(villageAt(Calendar.JULY, "RU", "baba_yaga", "witch", "gorynych", "dragon").actions))
        assertEquals(listOf("witch", "dragon"),
            available(villageAt(Calendar.JULY, "US", "baba_yaga", "witch", "gorynych", "dragon").actions))
    }

    @Test
    fun aChangeOfLocationRecomputesTheActions() {
        val village = villageAt(Calendar.DECEMBER, "RU", "moroz")
        var notified = 0
        village.landscape.onActionsChange.add { notified++ }
        // Moving to the US takes moroz off and fires onActionsChange exactly once.
        village.landscape.context.setLocation("ny", "US", TimeZone.getTimeZone("UTC"))
        assertEquals(emptyList<String>(), available(village.actions))
        assertEquals(1, notified)
    }
}
