package yo.host

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.Parameterized
import rs.core.CoreFlags
import rs.lib.mp.billing.Purchase
import rs.lib.mp.gl.actor.ActorScript
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.model.YoModel
import yo.nativeland.village.TestVillage
import yo.nativeland.village.grandpa.RandomActivityBase

/** Every id that the village's scene handles, typed at the start, runs the scenes it starts to their end. */
@RunWith(Parameterized::class)
class VillageConsoleTest(private val line: String, private val date: String, country: String) {
    private val console = VillageConsole(arrayOf(date, country))

    @After
    fun tearDown() {
        console.landscape.dispose()
        TestVillage.resetEngine()
        YoModel.billingModel.purchase = null
        YoModel.billingModel.apply()
    }

    @Test
    fun commandRunsToItsEnd() {
        // The actors' own random daily life stays off, so that only the command's scenes run.
        CoreFlags.isTest = true
        console.start()
        // The paid actions run on a paid licence, which only a test sets.
        YoModel.billingModel.purchase = object : Purchase {
            override fun getSku() = "unlimited_yearly"
        }
        YoModel.billingModel.apply()
        repeat(20) { console.advance(STEP_MS) }
        val before = console.runningScripts.keys.toList()
        assertTrue("$line is unknown", console.handle(line))
        val started = ArrayList<ScriptRunnable>()
        val collect = { console.runningScripts.keys.filterTo(started) { s -> before.none { it === s } && started.none { it === s } } }
        collect()
        repeat(30) {
            console.advance(VillageConsole.TICK_MS)
            collect()
        }
        // Changing a skin starts no scene.
        if (line.startsWith("human_skin")) return
        assertTrue("$line started no script", started.isNotEmpty())
        // Where an actor's own script runs the command's scene, the scene is what must end; a life
        // chooser that a scene hands its actor back to goes on choosing.
        val scenes = started.filter { console.runningScripts[it] != 0 && it !is RandomActivityBase }.ifEmpty { started }
        var left = if (line in endless) ENDLESS_MS else LIMIT_MS
        while (scenes.any { it.isRunning } && left > 0) {
            console.advance(STEP_MS)
            left -= STEP_MS
        }
        if (line in endless) {
            // A life goes on: an actor it started still runs a script (a scene may hand it to a new chooser).
            val actors = started.mapNotNull { (it as? ActorScript)?.actor as? LandscapeActor }.toSet()
            assertTrue("$line ended", actors.any { it.script?.isRunning == true })
        } else assertTrue("$line: still running ${scenes.filter { it.isRunning }.map { it::class.simpleName }}", scenes.none { it.isRunning })
    }

    companion object {
        private const val LIMIT_MS = 30 * 60 * 1000L
        private const val STEP_MS = 100L
        private const val ENDLESS_MS = 5 * 60 * 1000L

        /**
         * The debug walk around the house, grandma's skating, and the lives that grandpa's, grandma's
         * and the animals' own commands (and the cow's test scene) hand them to, go on until something
         * else takes over.
         */
        private val endless = setOf("turns", "figure_skate grandma", "grandma", "grandpa", "cat", "dog", "cow", "test_cow")
        private const val SUMMER = "2025-07-15"
        private const val WINTER = "2025-12-30"
        private val winterIds = setOf("snowman", "cow_figure_skate", "pair_figure_skate", "snow_angels", "pig_ski",
            "figure_skate grandpa", "figure_skate grandma", "sled_ride", "ski", "sled", "snowball", "moroz", "santa")
        /** The visitors of another culture than Russia's. */
        private val usIds = setOf("witch", "dragon")

        private val ids = listOf("gorynych", "snowman", "sparrow", "sunbathe", "horse_run", "cow_figure_skate", "artist",
            "bucket", "pair_figure_skate", "dragon", "guitar", "snow_angels", "test_cat", "test_cow", "test_dog",
            "test_pig", "ufo_alien", "tractor", "test_grandma", "test_grandpa", "pigeon", "scythe", "swings", "firefly",
            "grandma_cat_play", "tamburin", "pig_ski", "ufo_cat", "ufo_cow", "ufo_dog", "patty_cake", "dragonfly",
            "pullups", "figure_skate grandpa", "figure_skate grandma", "sled_ride", "axe", "bug", "cat", "cow", "cup",
            "dog", "ski", "butterfly", "bone", "book", "cart", "clew", "crow", "duck", "fish", "kite", "milk", "mona",
            "sled", "swim", "tree", "yoga", "cat_roof", "bench", "horse", "moroz", "mouse", "photo", "santa", "spade",
            "stork", "sugar", "turns", "witch", "human_skin grandpa", "human_skin grandma", "baba_yaga", "grandma",
            "grandpa", "ufo_flight", "balalayka", "snowball", "mushroom", "dog_play", "stork_baby", "ufo_grandpa",
            "cat_boots", "cat_fight", "workout", "pig_chase", "sausage", "grandma_yoga", "test_horse")

        @JvmStatic
        @Parameterized.Parameters(name = "{0}")
        fun cases(): List<Array<String>> = ids.map { arrayOf(it, if (it in winterIds) WINTER else SUMMER, if (it in usIds) "us" else "ru") }
    }
}
