/*
 * Runs a scripted walk. initScene sets a flip distance of 10, pivot 34 and a standing pose. Each
 * updateScene call queues two rounds of four walk transitions, going through 45 and 90 and back:
 * the first round uses the from_ animations and the second does not. Each round is preceded by a
 * delay and a WaitTracksCommand set to wait for the end.
 */
package yo.nativeland.village.grandpa

import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.nativeland.village.commands.DelayCommand
import yo.nativeland.village.commands.WaitTracksCommand
import yo.nativeland.village.human.HumanAction

/**
 * Grandpa walking around the house.
 */
class GrandpaWalkAroundHouse : GrandpaBaseScene("grandpa_walk_around_house") {

    init {
        // Inertia is switched off here, before any walk command is queued.
        actionCommand.inertiaMode = SpineActor.InertiaMode.NO_INERTIA
        debug = true
    }

    override fun updateScene() {
        addCommand(DelayCommand(45))

        var comm = WaitTracksCommand()
        comm.setWaitEnd(true)
        addCommand(comm)

        addCommand(HumanAction.WalkTransitionCommand("walk/0_to_from_45", "all"))
        addCommand(HumanAction.WalkTransitionCommand("walk/from_45_to_from_90", "all", true))
        addCommand(HumanAction.WalkTransitionCommand("walk/from_90_to_from_45", "all"))
        addCommand(HumanAction.WalkTransitionCommand("walk/from_45_to_0", "all"))

        addCommand(DelayCommand(11))

        comm = WaitTracksCommand()
        comm.setWaitEnd(true)
        addCommand(comm)

        addCommand(HumanAction.WalkTransitionCommand("walk/0_to_45", "all"))
        addCommand(HumanAction.WalkTransitionCommand("walk/45_to_90", "all", true))
        addCommand(HumanAction.WalkTransitionCommand("walk/90_to_45", "all"))
        addCommand(HumanAction.WalkTransitionCommand("walk/45_to_0", "all"))
    }

    override fun initScene() {
        arenaActor.setFlippedDistance(10f)
        setPivot(34)
        addCommand(HumanAction.StandCommand(1))
    }

    override fun onActivated() {
        super.onActivated()
        startWalkSequence()
    }

    companion object
}
