package yo.nativeland.village.interactions

import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.BarrierCommand
import yo.nativeland.village.grandma.Grandma
import yo.nativeland.village.grandpa.Grandpa
import yo.nativeland.village.map.VillageLevel

/**
 * Grandma on the tree's swing, grandpa pushing it: she sits on the swing (route point 8, by the
 * tree), he stands behind her, and they swing for a few pushes.
 */
class SwingsInteraction(val grandpa: Grandpa, val grandma: Grandma) : BaseInteraction(grandpa, grandma) {
    private val pushes = 4

    override fun getKey() = "swings"

    override fun GrandpaPart(): ArenaObstacle = TurnPart(swingX() - 60f, swingZ(), VillageLevel.Spot.TREE, getKey())

    override fun GrandmaPart(): ArenaObstacle = TurnPart(swingX(), swingZ(), VillageLevel.Spot.TREE, getKey())

    private fun swingX() = world.navigation.getNode(8).position.data[0]

    private fun swingZ() = world.navigation.getNode(8).position.data[1]

    override fun onScript(actor: ScriptArenaActor) = playStep(actor, "push")

    override fun onBuildTurn(actor: ScriptArenaActor) = playStep(actor, "ride")

    private fun playStep(s: ScriptArenaActor, part: String) {
        s.arenaActor.direction = 2
        s.add(BarrierCommand())
        when {
            stepIndex == 0 -> s.addPlay("swings/$part/start")
            stepIndex <= pushes -> s.addPlay("swings/$part/default")
            else -> {
                s.addPlay("swings/$part/end")
                s.enqueueCallback { s.extractAI() }
                // The second actor's last turn closes the interaction.
                if (s.arenaActor === actorB) finish()
            }
        }
    }
}
