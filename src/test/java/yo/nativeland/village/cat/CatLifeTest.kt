/*
 * Checks where the cat is placed and what it heads for, in a July or December TestVillage. Each
 * test takes the cat from village.arena and starts a CatWanderScript or CatUnwrapGift, either
 * through a landscape action or by hand. It then polls the village clock with runUntil or
 * runUntilSeconds until a condition holds. In placeCat, the sticky AnimationProvider events posted
 * to the arena decide the spot. tearDown disposes every village after each test.
 */
package yo.nativeland.village.cat

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import yo.lib.mp.gl.landscape.arena.AnimationProvider
import yo.nativeland.village.TestVillage
import yo.nativeland.village.animal.GoTargetAnimalScript
import yo.nativeland.village.dog.DogScript
import yo.nativeland.village.map.VillageLevel
import yo.nativeland.village.moroz.Gift

/** The cat's daily life: where it is put and what it goes for. */
class CatLifeTest {
    /**
     * Runs after each test and disposes every TestVillage that the test built.
     */
    @After
    fun tearDown() = TestVillage.disposeAll()

    @Test
    fun theCatCommandPutsTheCatInTheVillageAndSendsItSomewhere() {
        // The "cat" action is listed in actionIds, and runAction's true result is asserted next,
        // so the action was found and accepted.
        val village = TestVillage(Calendar.JULY, actionIds = listOf("cat"))
        val cat = village.arena.cat
        assertTrue(village.landscape.runAction("cat"))
        // The as? cast turns any script other than CatWanderScript into null, so the check is
        // false instead of throwing; the cat counts as sent somewhere only once a
        // GoTargetAnimalScript is its wander script's sub-script.
        assertTrue(village.runUntil(1) {
            cat.isVisible && cat.isInArena() && (cat.script as? CatWanderScript)?.subScript is GoTargetAnimalScript
        })
    }

    @Test
    fun theCatIsPutWhereTheVillageIsBusy() {
        val village = TestVillage(Calendar.JULY)
        val cat = village.arena.cat
        val activities = village.arena.animationProvider
        // The script is built but never run, so each placeCat call below is checked only for where
        // it puts the cat.
        val script = CatWanderScript(cat)

        activities.post(AnimationProvider.Event("fishing", null, isSticky = true))
        script.placeCat()
        assertEquals(VillageLevel.Spot.TREE, cat.levelId)
        assertEquals(2, cat.direction)

        // Fishing is still sticky here, so with both events posted the bench wins over the tree.
        activities.post(AnimationProvider.Event("grandma_bench", null, isSticky = true))
        script.placeCat()
        assertEquals(VillageLevel.Spot.BENCH, cat.levelId)

        // With no sticky event left, placeCat falls back to BACKYARD and also leaves the cat
        // visible.
        activities.removeSticky("fishing")
        activities.removeSticky("grandma_bench")
        script.placeCat()
        assertEquals(VillageLevel.Spot.BACKYARD, cat.levelId)
        assertTrue(cat.isVisible)
    }

    @Test
    fun theCatTakenByTheUfoWandersOnAndCanBeTakenAgain() {
        val village = TestVillage(Calendar.JULY)
        val cat = village.arena.cat
        // The cat is prepared and set in the yard at worldX 0 before setUfoMode, so every UFO
        // visit acts on a placed cat.
        cat.prepareForScene()
        cat.setLevelId(village.arena.map.getYard().getId())
        cat.worldX = 0f
        val script = CatWanderScript(cat)
        // The UFO takes the cat on a coin toss: ten visits in a row take it more than once.
        repeat(10) { script.setUfoMode() }
        cat.runScript(script)
        assertTrue(village.runUntil(3) { script.subScript is GoTargetAnimalScript })
    }

    @Test
    fun theCatLeavesTheUfoToTheDogThatHasCalledIt() {
        val village = TestVillage(Calendar.JULY, actionIds = listOf("cat"))
        val cat = village.arena.cat
        assertTrue(village.landscape.runAction("cat"))
        // The cat becomes allowed for the UFO once its action runs; a DogScript that is only put
        // in ufo mode, never run, is enough to withdraw that.
        assertTrue(village.runUntil(1) { village.arena.isUfoAllowedFor(cat) })
        DogScript(village.arena.dog).setUfoMode()
        assertFalse(village.arena.isUfoAllowedFor(cat))
    }

    @Test
    fun theCatRunsOffWithTheFishFromItsGift() {
        val village = TestVillage(Calendar.DECEMBER)
        val cat = village.arena.cat
        // The gift scene needs both the cat and its fish loaded, so both loads are started and
        // awaited for up to 5 seconds.
        cat.loadAsync()
        cat.fish.loadAsync()
        assertTrue(village.runUntilSeconds(5) { cat.isLoaded && cat.fish.isLoaded })
        cat.prepareForScene()
        cat.setLevelId(village.arena.map.getYard().getId())
        cat.worldX = 0f
        val script = CatUnwrapGift(Gift(village.arena))
        cat.runScript(script)
        var ran = false
        // The predicate runs on every poll, so ran records whether moveMode was "run" at any
        // moment, not only when the script finished.
        assertTrue(village.runUntilSeconds(90, 50L) {
            if (cat.moveMode == "run") ran = true
            script.isFinished
        })
        assertTrue(ran)
    }
}
