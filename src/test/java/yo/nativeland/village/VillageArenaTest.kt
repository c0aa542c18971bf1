/*
 * Checks VillageArena behaviour in a started village: daily life beginning on attach, and
 * resetting after a long pause but not a short one. It also checks that a factory-made skeleton
 * joins the arena container, and that an actor's trace effect returns after being toggled off.
 */
package yo.nativeland.village

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.Clock

class VillageArenaTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    /** A loaded, attached and playing village with its daily life, whose door stands open. */
    private fun openDoorVillage(): VillageLandscape {
        val landscape = TestVillage(Calendar.JULY, dailyLife = true).landscape
        // The open door serves as a marker of village state that a reset closes.
        landscape.house.doorState.setOpen(true)
        return landscape
    }

    @Test
    fun attachingStartsTheDailyLife() {
        val village = TestVillage(Calendar.JULY, dailyLife = true)
        village.tick(10)
        assertNotNull(village.arena.grandpa.script)
        assertNotNull(village.arena.cat.script)
    }

    @Test
    fun aLongPauseResetsTheVillage() {
        val landscape = openDoorVillage()
        landscape.setPlay(false)
        // A six-minute pause is expected to reset the village and close the door.
        Clock.advance(6 * 60 * 1000L)
        landscape.setPlay(true)
        assertFalse(landscape.house.doorState.isOpen())
    }

    @Test
    fun aShortPauseLeavesTheVillageAsItWas() {
        val landscape = openDoorVillage()
        landscape.setPlay(false)
        // A two-minute pause keeps the door open, so the reset threshold lies between two and six
        // minutes.
        Clock.advance(2 * 60 * 1000L)
        landscape.setPlay(true)
        assertTrue(landscape.house.doorState.isOpen())
    }

    @Test
    fun aSkeletonFromTheFactoryShowsOnceLoaded() {
        val village = TestVillage(Calendar.JULY)
        val actor = village.arena.skeletonFactory.createSkeleton("cow", "cow", "idle", 1f)
        // Three ticks are enough for the skeleton to load and be attached visibly to the arena
        // container.
        village.tick(3)
        assertTrue(actor.parent === village.arena.container)
        assertTrue(actor.isVisible)
    }

    @Test
    fun aTraceTurnedOffCanBeTurnedOnAgain() {
        val village = TestVillage(Calendar.JULY)
        val arena = village.arena
        arena.toggleActorTrace(arena.grandpa, true)
        arena.toggleActorTrace(arena.grandpa, false)
        arena.toggleActorTrace(arena.grandpa, true)
        // After toggling on, off and on, the grandpa's effect must be back in the arena container.
        assertTrue(arena.grandpa.effect?.parent === arena.container)
    }
}
