package yo.nativeland.village.grandpa

import java.util.Calendar
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import yo.nativeland.village.TestVillage
import org.junit.runner.RunWith
import org.junit.runners.Parameterized
import yo.lib.mp.gl.landscape.context.LandscapeWeather

/**
 * Each village command that starts a grandpa scene runs that scene to its end ("turns", the
 * endless walk-around-the-house debug loop, has no end and is left out).
 */
@RunWith(Parameterized::class)
class GrandpaCommandsTest(private val command: String, private val argument: String?, private val month: Int) {
    @After
    fun tearDown() = TestVillage.disposeAll()

    companion object {
        @JvmStatic
        @Parameterized.Parameters(name = "{0} {1}")
        fun commands(): List<Array<Any?>> {
            val summer = Calendar.JULY
            val winter = Calendar.JANUARY
            return listOf(
                arrayOf("snowman", null, winter), arrayOf("sunbathe", null, summer), arrayOf("artist", null, summer),
                arrayOf("bucket", null, summer), arrayOf("guitar", null, summer), arrayOf("scythe", null, summer),
                arrayOf("tamburin", null, summer), arrayOf("pullups", null, summer), arrayOf("figure_skate", "grandpa", winter),
                arrayOf("axe", null, summer), arrayOf("cup", null, summer), arrayOf("ski", null, winter),
                arrayOf("book", null, summer), arrayOf("duck", null, summer), arrayOf("fish", null, summer),
                arrayOf("fish", null, winter), arrayOf("kite", null, summer), arrayOf("sled", null, winter), arrayOf("sled_ride", null, winter),
                arrayOf("swim", null, summer), arrayOf("tree", null, summer), arrayOf("yoga", null, summer),
                arrayOf("bench", null, summer), arrayOf("spade", null, summer),
                arrayOf("balalayka", null, summer), arrayOf("mushroom", null, Calendar.SEPTEMBER),
                arrayOf("workout", null, summer), arrayOf("pig_chase", null, summer), arrayOf("test_grandpa", null, summer),
            )
        }
    }

    @Test
    fun theCommandRunsItsSceneToTheEnd() {
        val weather = if (month == Calendar.JANUARY) LandscapeWeather(-5f) else LandscapeWeather(28f)
        val village = TestVillage(month, weather = weather, actionIds = listOf(command))
        val grandpa = village.arena.grandpa
        assertTrue(village.landscape.runAction(command, argument))
        // The scene starts once grandpa has loaded: it is the script he runs or the one his wrapper runs.
        var scene: rs.lib.mp.script.ScriptRunnable? = null
        village.runUntil(1) {
            scene = grandpa.script.let { if (it is GrandpaWanderScript) village.sceneOf(it) else it }
            scene != null
        }
        assertNotNull("no scene started for $command", scene)
        assertTrue("$command did not end", village.runUntil(10) { scene!!.isFinished })
    }
}
