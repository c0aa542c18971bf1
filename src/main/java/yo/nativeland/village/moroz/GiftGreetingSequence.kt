/*
 * Base for visits that drop a gift and run a greeting as a sub-script; when the visit ends, it
 * disposes the gift and cancels the greeting.
 */
package yo.nativeland.village.moroz

import rs.core.DirectionUtil
import rs.core.random.RandomUtil
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.WaitForTaskCommand
import yo.nativeland.village.VillageArena

abstract class GiftGreetingSequence(id: String) : VisitSequence(id) {

    val villageArena: VillageArena
        get() = stateMachine as VillageArena

    protected var gift: Gift? = null

    protected var greeting: GreetingSequence? = null

    protected fun dropGift() {
        val gift = Gift(villageArena)
        gift.addToArena()
        gift.state = Gift.GiftState.DROPPING
        gift.direction = DirectionUtil.randomDirection()
        gift.variant = RandomUtil.pick(Gift.giftIndices)
        this.gift = gift
        // Commands added after this one run only once the gift's load task has finished.
        addCommand(WaitForTaskCommand(gift.createLoadTask()))
    }
    protected fun prepareGift() = dropGift()

    /** Keeps [request] as this sequence's greeting and ticks it along with this script. */
    protected fun startGreeting(request: GreetingSequence) {
        greeting = request
        runSubScript(request)
    }

    /**
     * The gift is disposed before the base end runs and the greeting is cancelled after it; the
     * gift field keeps its reference.
     */
    override fun onVisitEnd() {
        gift?.dispose()
        super.onVisitEnd()
        greeting?.cancel()
        greeting = null
    }


}
