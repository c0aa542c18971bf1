package yo.nativeland.village.human

import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.nativeland.village.DoorScene
import yo.nativeland.village.VillageArena

/** Commands that open and close the house door while a human goes in or out. */
object HouseCommands {
    class Open : DoorCommand("open", DoorScene::playOpenAnimation)

    class Close : DoorCommand("close", DoorScene::playCloseAnimation)

    open class DoorCommand(private val animationName: String, private val play: (DoorScene) -> Unit) : ArenaCommand() {
        override fun start() {
            play((script.arenaActor.actorState as VillageArena).doorScene)
            finish()
        }

        override val name2: String
            get() = "door($animationName)"
    }
}

/**
 * Leaves the house: the human's home-out animation with the door's (HumanActor.getHomeAnimationPair
 * for direction 2), then the human is outside.
 */
class ExitHomeCommand : HomeCommand(2)

/** Enters the house: the home-in pair (direction 1), then the human is inside and hidden. */
class EnterHomeCommand : HomeCommand(1)

open class HomeCommand(private val direction: Int) : HumanAction.HumanActionParams() {
    override fun start() {
        val human = arenaActor
        human.setInside(false)
        setAnimationPair(human.getHomeAnimationPair(direction))
        super.start()
    }

    override fun onFinish() {
        arenaActor.setInside(direction == 1)
    }
}
