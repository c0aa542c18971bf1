/*
 * Adds an EggHuntStationLandscape and a VillageEggLandscape to the root part of an April village
 * in Germany. It then checks where their EggActors end up, finding each egg by id across both
 * content containers.
 */
package yo.nativeland.station

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import yo.lib.mp.gl.landscape.parts.eggHunt.EggActor
import yo.nativeland.village.TestVillage
import yo.nativeland.village.VillageEggLandscape

class EggHuntPartsTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    @Test
    fun eggsPutAtScreenPointsStayThereAndEggsPutInTheWorldShowWhereTheProjectorPutsThem() {
        val landscape = TestVillage(Calendar.APRIL, country = "DE").landscape
        val root = landscape.getActorContext().rootPart
        val station = EggHuntStationLandscape()
        val village = VillageEggLandscape()
        root.add(station)
        root.add(village)
        // single fails unless exactly one egg across both parts has the id.
        fun egg(id: Int) = (station.getContentContainer().children + village.getContentContainer().children)
            .filterIsInstance<EggActor>().single { it.egg.id == id }
        val projector = landscape.projector
        // Eggs 13 and 14 are expected at these fixed screen coordinates.
        assertEquals(listOf(1143.9f, 643.69995f, 850.4f, 604.55005f), listOf(egg(13).x, egg(13).y, egg(14).x, egg(14).y))
        // Eggs 16 and 17 are expected exactly where the landscape's projector maps their world
        // coordinates, so they follow any change of projection.
        assertEquals(
            listOf(projector.projectX(-270f, 1221f), projector.projectY(-370f, 1221f),
                projector.projectX(-90f, 1219f), projector.projectY(-5f, 1219f)),
            listOf(egg(16).x, egg(16).y, egg(17).x, egg(17).y))
    }
}
