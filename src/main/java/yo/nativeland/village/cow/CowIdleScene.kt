package yo.nativeland.village.cow

import rs.lib.mp.math.Vector2
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.map.VillageLevel

//if cow is spawned inside the scene, don't walk on to the stage
class CowIdleScene : CowBase("cow") {

    override fun onThink() {
    }

    override fun doFinish() {
    }

    override fun doStart() {
        // The cow is placed inside the backyard at a fixed point instead of walking onto the
        // stage.
        setStartInside(true)
        placeActor()
        cow.setSpot(VillageLevel.Spot.BACKYARD)
        cow.setWorldPositionXZ(Vector2(344f, 1210f))
        setStartDirection(2)
        val wander = CowWander()
        val go = CommandGo()
        // With finishOnly, the go command only plays the stopping part of the walk.
        go.setFinishOnly(true)
        wander.addCommand(go)
        cow.runScript(wander)
    }
}
