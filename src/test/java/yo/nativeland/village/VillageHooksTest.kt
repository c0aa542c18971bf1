package yo.nativeland.village

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.nativeland.village.cow.CowAbductionUfo
import yo.nativeland.village.cow.CowGrazeCattle
import yo.nativeland.village.cow.isRangeVacant
import yo.nativeland.village.grandpa.GrandpaUnwrapGift
import yo.nativeland.village.map.VillageLevel
import yo.nativeland.village.moroz.Gift

/** The village's own hooks decide these jobs, where the bases call them. */
class VillageHooksTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    private fun scriptsOf(actor: LandscapeActor): Sequence<ScriptRunnable> = generateSequence(actor.script) { it.subScript }

    @Test
    fun grandpaRunsWithTheRunSettingsOfHisWalkSetUp() {
        val village = TestVillage(Calendar.JULY)
        val grandpa = village.arena.grandpa
        village.load(grandpa)
        grandpa.selectMoveMode("run")
        assertEquals(3f, grandpa.speedScale)
    }

    @Test
    fun grandmaGoesIntoTheHouseThroughTheDoorAfterKnitting() {
        val village = TestVillage(Calendar.JULY)
        assertTrue(village.landscape.runAction("clew"))
        val door = village.arena.doorScene.spineObject.state
        assertTrue(village.runUntil(10) { door.getCurrent(0)?.animationName == "grandma/open_home_in" })
    }

    @Test
    fun grandpaUnwrapsHisGiftOnce() {
        val village = TestVillage(Calendar.DECEMBER)
        val gift = Gift(village.arena)
        gift.state = Gift.GiftState.WAITING_FOR_UNWRAP
        gift.setLevelId(VillageLevel.Spot.ABOVE_ROAD)
        gift.variant = 5
        village.arena.giftRegistry.addGift(gift)
        assertTrue(village.landscape.runAction("grandpa"))
        val unwraps = LinkedHashSet<ScriptRunnable>()
        village.runUntil(10) {
            scriptsOf(village.arena.grandpa).filterTo(unwraps) { it is GrandpaUnwrapGift }
            false
        }
        assertEquals(1, unwraps.size)
        assertNull(village.arena.giftRegistry.findGift("grandpa"))
    }

    @Test
    fun theUfoTakesTheCowGrazingInTheOpenBackyard() {
        // At dusk the UFO takes a grazing cow at one spell in twelve or so.
        val village = TestVillage(Calendar.JULY, hour = 18)
        assertTrue(village.landscape.runAction("test_cow"))
        val cow = village.arena.cow
        assertTrue(village.runUntil(1) { scriptsOf(cow).any { it is CowGrazeCattle } })
        // Where neither the tree nor the house hides it; her grazing steps take her on to one side
        // and out of it, so each spell she begins where something else stands, she is put back.
        val open = cow.path.findVacantXRanges().maxBy { it.length }
        val middle = (open.start + open.end) / 2
        cow.worldX = middle
        var spell: ScriptRunnable? = null
        assertTrue(village.runUntil(20) {
            val graze = scriptsOf(cow).firstOrNull { it is CowGrazeCattle }
            if (graze != null && graze !== spell) {
                spell = graze
                if (!village.arena.isRangeVacant(cow)) cow.worldX = middle
            }
            scriptsOf(cow).any { it is CowAbductionUfo }
        })
    }
}
