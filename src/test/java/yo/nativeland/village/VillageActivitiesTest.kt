package yo.nativeland.village

import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.context.LandscapeWeather
import yo.nativeland.village.cat.CatGrandmaBenchScript
import yo.nativeland.village.dog.Dog
import yo.nativeland.village.dog.DogIdle
import yo.nativeland.village.grandma.ScriptGrandmaBench
import yo.nativeland.village.grandpa.GrandpaSki
import yo.nativeland.village.map.VillageLevel

/** What goes on in the village (the arena's animation provider) reaches the animals and people that read it. */
class VillageActivitiesTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    private fun TestVillage.runs(actor: LandscapeActor, seconds: Int = 180, matches: (Any) -> Boolean) =
        runUntilSeconds(seconds, 50L) { generateSequence(actor.script) { it.subScript }.any(matches) }

    /**
     * Types [command] (an animal's life, which places it where the village is busy only now and then) until the animal
     * is [placed] within a second of it and [actor] then runs a script that [matches] within 20 seconds, ten times at most;
     * [before] runs before each.
     */
    private fun TestVillage.retype(command: String, actor: LandscapeActor, placed: () -> Boolean, before: () -> Unit = {}, matches: (Any) -> Boolean) =
        (1..10).any { before(); landscape.runAction(command) && runUntilSeconds(1, 50L, placed) && runs(actor, 20, matches) }

    @Test
    fun theCatGoesToGrandmaOnHerBench() {
        val village = TestVillage(Calendar.JULY, actionIds = listOf("cat"))
        val arena = village.arena
        arena.grandma.runGrandmaScript(ScriptGrandmaBench())
        assertTrue(village.runUntil(1) { arena.animationProvider.isActive("grandma_bench") })
        assertTrue(village.retype("cat", arena.cat, { arena.cat.levelId == VillageLevel.Spot.BENCH }) { it is CatGrandmaBenchScript })
    }

    @Test
    fun theDogComesToTheBenchWhileGrandpaPlays() {
        val village = TestVillage(Calendar.JULY, actionIds = listOf("guitar", "dog"), dailyLife = true)
        val provider = village.arena.animationProvider
        assertTrue(village.landscape.runAction("guitar"))
        assertTrue(village.runUntil(3) { provider.isActive("music_play") && provider.isActive("grandpa_bench") })
        val dog = village.arena.dog
        // A dog that took the bone on a try before (its walk's roll, one in ten) carries it on and may
        // idle with it away from the bench: each try starts without it, as that roll mostly gives.
        assertTrue(village.retype("dog", dog, { dog.currentLevelId == VillageLevel.Spot.BENCH }, { dog.setItemType(Dog.Type.NONE) }) { it is DogIdle })
    }

    @Test
    fun theTractorsWarningReachesGrandmaOnHerBenchAndGrandpaOnHisSkis() {
        val summer = TestVillage(Calendar.JULY, actionIds = listOf("tractor"))
        val grandma = summer.arena.grandma
        grandma.runGrandmaScript(ScriptGrandmaBench())
        assertTrue(summer.runUntil(1) { grandma.animNames.firstOrNull() == "bench/idle" })
        assertTrue(summer.landscape.runAction("tractor"))
        assertTrue(summer.runUntil(1) { grandma.lastTarget() === summer.arena.tractor })
        summer.landscape.dispose()

        val winter = TestVillage(Calendar.DECEMBER, weather = LandscapeWeather(-5f, "snow"), actionIds = listOf("ski", "tractor"))
        assertTrue(winter.landscape.runAction("ski"))
        val grandpa = winter.arena.grandpa
        assertTrue(winter.runs(grandpa) { it is GrandpaSki })
        assertTrue(winter.landscape.runAction("tractor"))
        assertTrue(winter.runUntil(1) { grandpa.animNames.firstOrNull() == "ski/walk" })
    }
}
