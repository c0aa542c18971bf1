package yo.nativeland.village.interactions

import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.BarrierCommand
import yo.nativeland.village.grandma.Grandma
import yo.nativeland.village.grandpa.Grandpa
import yo.nativeland.village.map.VillageLevel

/**
 * Grandpa and grandma clap hands: they meet face to face in the yard above the road (40 either
 * side of route point 0) and play start, a few rounds, then end, in step through barriers.
 */
class PattyCakeInteraction(val grandpa: Grandpa, val grandma: Grandma) : BaseInteraction(grandpa, grandma) {
    private var rounds = 3

    override fun getKey() = "patty_cake"

    /** Three to five rounds of clapping. */
    override fun setUp() {
        rounds = 3 + (0..2).random()
    }

    override fun GrandpaPart(): ArenaObstacle = TurnPart(meetingX() - 40f, meetingZ(), VillageLevel.Spot.ABOVE_ROAD, getKey())

    override fun GrandmaPart(): ArenaObstacle = TurnPart(meetingX() + 40f, meetingZ(), VillageLevel.Spot.ABOVE_ROAD, getKey())

    private fun meetingX() = world.navigation.getNode(0).position.data[0]

    private fun meetingZ() = world.navigation.getNode(0).position.data[1]

    override fun onScript(actor: ScriptArenaActor) = playStep(actor, 2)

    override fun onBuildTurn(actor: ScriptArenaActor) = playStep(actor, 1)

    /** Each actor faces the other ([facing]) and plays this step's part of the game. */
    private fun playStep(s: ScriptArenaActor, facing: Int) {
        s.arenaActor.direction = facing
        s.add(BarrierCommand())
        when {
            stepIndex == 0 -> s.addPlay("patty_cake/start")
            stepIndex <= rounds -> s.addPlay("patty_cake/default")
            else -> {
                s.addPlay("patty_cake/end")
                s.enqueueCallback { s.extractAI() }
                // The second actor's last turn closes the interaction.
                if (s.arenaActor === actorB) finish()
            }
        }
    }
}
