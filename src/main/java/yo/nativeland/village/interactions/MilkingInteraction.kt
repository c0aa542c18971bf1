package yo.nativeland.village.interactions

import rs.lib.mp.math.Vector2
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.BarrierCommand
import yo.lib.mp.gl.landscape.arena.command.CallbackCommand
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.cow.Cow
import yo.nativeland.village.grandma.Grandma
import yo.nativeland.village.grandma.getFarm
import yo.nativeland.village.map.VillageLevel

/**
 * Grandma milks the cow in the backyard: the cow stands at its last x (its part, CowPart), grandma
 * walks up beside it (her part, MilkingCommand or MilkScript), waits for it there, and they take
 * turns: start, a few milking loops, end. The end stores the milking time, which keeps grandma from milking again for
 * twelve hours, and ends her milking activity (Grandma.runCowVisit sets it going), so that her life goes on; the cow's
 * end ends the cow's.
 */
class MilkingInteraction(private val grandma: Grandma, private val cow: Cow) : BaseInteraction(grandma, cow) {
    private var loops = 3
    private var targetIndex = 0

    override fun getKey() = ACTIVITY

    /** The activity both actors are in while milking (the one the cow's wander script accepts). */
    fun getActivity(): String = ACTIVITY

    /** The key grandma reserves the cow by. */
    val meetingPoint: String
        get() = getKey()

    fun prepare() = setUp()

    override fun setUp() {
        loops = 2 + kotlin.random.Random.nextInt(3)
    }

    /** Grandma's acts played so far: the start, then the milking loops, then the end. */
    private var acts = 0

    /** The cow's acts, one for each of grandma's (the barriers keep the two in step). */
    private var cowActs = 0

    override fun onScript(actor: ScriptArenaActor) {
        // Grandma waits beside the cow until the cow has come to its place.
        if (!hasJoined(cow)) {
            actor.addWait(500L)
            return
        }
        actor.addCommand(BarrierCommand())
        when {
            acts == 0 -> actor.addPlay("milking/start")
            acts <= loops -> actor.addPlay("milking/default")
            else -> {
                actor.addPlay("milking/end")
                actor.enqueueCallback {
                    grandma.landscapeInfo.setGmtTimestamp("cow_milking_timestamp")
                    grandma.finishActivity()
                    actor.extractAI()
                    finish()
                }
            }
        }
        acts++
    }

    override fun onBuildTurn(actor: ScriptArenaActor) {
        actor.addCommand(BarrierCommand())
        if (cowActs <= loops) {
            actor.addPlay("milking/idle")
        } else {
            actor.enqueueCallback {
                cow.release()
                cow.finishActivity()
                actor.extractAI()
            }
        }
        cowActs++
    }

    /** Grandma's side: walks up beside the cow, then takes the interaction's turns. */
    inner class MilkingCommand : ArenaCommand() {
        fun setTargetIndex(index: Int) {
            targetIndex = index
        }

        override fun start() {
            // Beside the cow's place for the milking (CowPart), wherever the cow is now (a UFO may hold it).
            val z = grandma.getVillage().getFarm().getMilkingSpot().getZ()
            val go = CommandGo(Vector2(cow.getLastX() + SIDE_X, z)).also { it.withStop = true }
            script.commandProcessor.insertAll(0, listOf(go, CallbackCommand { join(script) }))
            finish()
        }

        override val name2: String
            get() = "milking($targetIndex)"
    }

    /** Grandma's script that starts the milking. */
    inner class MilkScript : yo.nativeland.village.human.HumanAction("grandma_milking") {
        override fun doStart() {
            super.doStart()
            addCommand(MilkingCommand())
        }
    }

    /** The cow's side: it stands at its last x in the backyard, facing the milking spot. */
    inner class CowPart : ArenaObstacle(cow.getLastX(), VillageLevel.Spot.BACKYARD) {
        init {
            direction = 2
        }

        override fun createScript(): ScriptRunnable = object : ScriptArenaActor("cow_milking") {
            override fun doStart() {
                super.doStart()
                join(this)
            }
        }
    }

    companion object {
        const val ACTIVITY = "activity_milking"

        /** Where grandma stands, beside the cow's udder. */
        private const val SIDE_X = 60f
    }
}
