package yo.nativeland.village.grandpa

import kotlin.random.Random
import yo.lib.mp.gl.landscape.arena.command.WaitCommand
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.human.HomeCommand
import yo.nativeland.village.human.HumanActor

/**
 * Grandpa shows his mood ([mood]): 0 glad (a joy animation), 1 cross with the chickens, 2 sad,
 * 3 tired: he walks home, rests inside a while and comes out again (the home states, which
 * Grandpa.isSceneScript counts as a scene), 4 a sigh, 5 a shrug while he is busy.
 */
class MoodScript(private val mood: Int) : GrandpaBaseScene("grandpa_mood") {
    override fun initScene() {
        when (mood) {
            0 -> addPlayBlended(Grandpa.getJoyAnimationList().random(random))
            1 -> addPlayBlended("mood/angry")
            2 -> addPlayBlended("mood/sad")
            3 -> {
                addCommand(GoHomeState())
                addCommand(EnterState())
                addCommand(HomeState())
                addCommand(LeaveHomeState())
            }
            4 -> addPlayBlended("mood/sigh")
            else -> addPlayBlended("reaction/nevermind")
        }
    }

    /** Walks grandpa to the house door. */
    class GoHomeState : CommandGo(DOOR_NODE) {
        init {
            withStop = true
        }
    }

    /** Goes into the house. */
    class EnterState : HomeCommand(1)

    /** Rests inside the house for 20 to 60 seconds, or until the door asks him out (DoorScene). */
    class HomeState : WaitCommand(Random.nextLong(20_000L, 60_000L)) {
        override fun update(dt: Float) {
            if ((world as HumanActor).exitRequested.value) requestStop()
            super.update(dt)
        }
    }

    /** Comes out of the house again. */
    class LeaveHomeState : HomeCommand(2)

    companion object {
        private const val DOOR_NODE = 2
    }
}
