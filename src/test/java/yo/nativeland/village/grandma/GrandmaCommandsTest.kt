package yo.nativeland.village.grandma

import java.util.Calendar
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import yo.nativeland.village.TestVillage
import org.junit.runner.RunWith
import org.junit.runners.Parameterized
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.context.LandscapeWeather

/**
 * Each village command that starts a grandma scene runs that scene to its end ("figure_skate
 * grandma" starts a persistent scene: she skates round after round until another scene takes over).
 */
@RunWith(Parameterized::class)
class GrandmaCommandsTest(private val command: String, private val argument: String?, private val month: Int) {
    @After
    fun tearDown() = TestVillage.disposeAll()

    companion object {
        @JvmStatic
        @Parameterized.Parameters(name = "{0} {1}")
        fun commands(): List<Array<Any?>> = listOf(
            arrayOf("grandma_yoga", null, Calendar.JULY),
            arrayOf("test_grandma", null, Calendar.JULY),
            arrayOf("mona", null, Calendar.JULY),
        )
    }

    @Test
    fun theCommandRunsItsSceneToTheEnd() {
        val weather = if (month == Calendar.JANUARY) LandscapeWeather(-5f) else LandscapeWeather(25f)
        val village = TestVillage(month, weather = weather, actionIds = listOf(command))
        val grandma = village.arena.grandma
        assertTrue(village.landscape.runAction(command, argument))
        var scene: ScriptRunnable? = null
        village.runUntil(1) {
            // Grandma runs a scene inside her life chooser (a chooser given by the command is wrapped too).
            var s = grandma.script
            while (s is GrandmaWanderScript) s = village.sceneOf(s)
            scene = s
            scene != null
        }
        assertNotNull("no scene started for $command", scene)
        assertTrue("$command did not end", village.runUntil(10) { scene!!.isFinished })
    }
}
