/*
 * Has grandma sit and carry the milk bowl out or in, chosen by mode, while the partner plays the
 * matching grandma animation. doStart claims the shared bowl by setting its serving flag, resets
 * it, and queues a clear, the sit, the bowl command and an exit. doFinish releases the flag. The
 * bowl command shows the bowl sprite, puts the bowl out or takes it in on animation events, and
 * finishes on an event from track 3.
 */
package yo.nativeland.village.grandma

import rs.core.log
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.nativeland.village.MilkBowl
import yo.nativeland.village.commands.ClearCommand
import yo.nativeland.village.commands.ExitCommand
import yo.nativeland.village.human.HumanAction

class ScriptGrandmaMilkBowlServe(val mode: String) :
    GrandmaBase("grandma_milk_bowl_serve") {
    companion object {
    }

    private val bowl: MilkBowl
        get() = landscapeArena().milkBowl()

    override fun isBaseAnimBlocked(baseAnim: String): Boolean {
        return false
    }

    override fun onThink() {
    }

    override fun doFinish() {
        log("ScriptGrandmaMilkBowlServe.doFinish()")
        bowl.setServing(false)
    }

    override fun doStart() {
        // Throws if another serve already holds the bowl, so a second serve cannot start while one
        // is running.
        check(!bowl.isServing())
        bowl.setServing(true)
        log("ScriptGrandmaMilkBowlServe.doStart()")
        bowl.reset()
        enqueueCommand(ClearCommand())
        enqueueCommand(HumanAction.SitCommand())
        enqueueCommand(MilkBowlCommand())
        enqueueCommand(ExitCommand())
    }

    inner class MilkBowlCommand : ArenaCommand() {
        override val name2 = "home_milk_bowl_$mode"

        override fun onStart() {
            setFlags(2)
            bowlSprite().setWorldX(landscapeArena().partner().worldX())
            bowlSprite().setWorldZ(1219f)
            bowlSprite().setVisible(true)

            val trackEntry = trackPlayer().setAnimation(0, "bowl_milk/$mode", false, false)
            checkNotNull(trackEntry)
            trackEntry.setListener { _, track, _, eventName ->
                when (track) {
                    3 -> finish()
                    5 -> {
                        // Taking out moves the bowl out on the "on" event; taking in attaches the
                        // milk to grandma and takes the bowl in on "off".
                        if (mode == "take_out" && eventName == "on") {
                            landscapeArena().milkBowl().putOut()
                        }
                        if (mode == "take_in" && eventName == "off") {
                            actor().skeleton().setAttachment("milk", "milk")
                            landscapeArena().milkBowl().takeIn()
                        }
                    }
                }
            }
            landscapeArena().partner().play("grandma/$mode", speed())
            landscapeArena().partner().play("idle", speed(), true)
        }

        override fun onUpdate(dt: Float) {
            val spineTrackEntry = actor().currentTrackEntry()
            // The fraction of the current loop. For example, trackTime 1.5 with duration 2
            // gives 0.75.
            val loopFraction = spineTrackEntry.trackTime / spineTrackEntry.trackDuration % 1f
            // Example: at fraction 0.5, take_in puts the sprite at pseudoZ 1090 while take_out
            // leaves it NaN. The value is written only when it changes between set and NaN.
            if (loopFraction > (if (mode == "take_out") 0.6f else 0.4f) && loopFraction < 0.8) {
                if (bowlSprite().pseudoZ.isNaN()) {
                    bowlSprite().pseudoZ = 1090f
                }
            } else if (!bowlSprite().pseudoZ.isNaN()) {
                bowlSprite().pseudoZ = Float.NaN
            }
        }
    }

}
