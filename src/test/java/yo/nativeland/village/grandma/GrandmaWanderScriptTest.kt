/*
 * Checks grandma's life chooser by calling its private pickRandomActor through reflection, many
 * times over, and gathering the classes of the scenes it returns. The seasons and weather are set
 * through the TestVillage arguments. The last test drives GrandmaYogaScript's private onThink
 * until its exercises run out.
 */
package yo.nativeland.village.grandma

import java.util.Calendar
import kotlin.reflect.KClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import yo.nativeland.village.TestVillage
import yo.lib.mp.gl.landscape.context.LandscapeWeather
import yo.nativeland.village.grandpa.RandomActivityBase
import yo.nativeland.village.human.HumanAction

/** Grandma's life chooser: its random pick of her next scene, by season and weather. */
class GrandmaWanderScriptTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    private fun picks(village: TestVillage): Set<KClass<*>> {
        val grandma = village.arena.grandma
        village.load(grandma)
        // The chooser gets its subject before any pick is made.
        val chooser = GrandmaWanderScript()
        chooser.setSubject(grandma)
        // The method is declared on RandomActivityBase, so it is looked up there; isAccessible
        // lets invoke call the private method.
        val pick = RandomActivityBase::class.java.getDeclaredMethod("pickRandomActor").apply { isAccessible = true }
        // Null picks are dropped and the classes are gathered into a set, so the tests check only
        // whether a scene appears in 200 random picks, not how often.
        return (1..200).mapNotNull { pick.invoke(chooser) as HumanAction? }.map { it::class }.toSet()
    }

    @Test
    fun sheSkatesOnlyInWinter() {
        assertTrue(ScriptGrandmaIceSkating::class in picks(TestVillage(Calendar.JANUARY, weather = LandscapeWeather(-8f))))
        val summer = picks(TestVillage(Calendar.JULY))
        assertFalse(ScriptGrandmaIceSkating::class in summer)
        assertTrue(ScriptGrandmaBench::class in summer)
        assertTrue(GrandmaYogaScript::class in summer)
    }

    @Test
    fun rainKeepsHerFromCoffeeOutside() {
        assertTrue(ScriptGrandmaCoffee::class in picks(TestVillage(Calendar.JULY)))
        // Coffee appears on a dry July day and is missing at 15 degrees with "rain".
        assertFalse(ScriptGrandmaCoffee::class in picks(TestVillage(Calendar.JULY, weather = LandscapeWeather(15f, "rain"))))
    }

    @Test
    fun yogaWithNoExerciseLeftStopsInsteadOfThrowing() {
        val village = TestVillage(Calendar.JULY)
        val grandma = village.arena.grandma
        village.load(grandma)
        val yoga = GrandmaYogaScript()
        yoga.actor = grandma
        val think = GrandmaYogaScript::class.java.getDeclaredMethod("onThink").apply { isAccessible = true }
        // Her pose stays "stand" while no exercise runs, so within 7 thinks both the stand and the
        // sit exercises (4 and 2) are used up.
        repeat(7) { think.invoke(yoga) }
    }
}
