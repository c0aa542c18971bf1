package yo.nativeland.village.horse

import rs.core.DirectionUtil
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.commands.SetModeCommand

/** The horse runs across the view: it starts off the edge behind it and runs past the far edge. */
class HorseRunScript : HorseActorBase("horse_run") {
    private var owner: HorseActor? = null
    private var begun = false

    fun setOwner(horse: HorseActor) {
        owner = horse
    }

    /** Puts the owner just outside the edge behind it, so the run enters the view. */
    fun begin() {
        val horse = checkNotNull(owner) { "setOwner first" }
        horse.placeAtEdge()
        begun = true
    }

    override fun onEnter() {
        val horse = owner ?: horse
        if (!begun) horse.placeAtEdge()
        add(SetModeCommand("run"))
        val farEdge = horse.findEdgeX(horse.direction) + DirectionUtil.sign(horse.direction) * horse.exitMargin
        add(CommandGo(farEdge))
        enqueueFinish()
    }
}
