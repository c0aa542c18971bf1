/*
 * Scripts grandma petting a cat as a two-sided arena interaction, with the cat as actorA and the
 * grandma bench as actorB. The cat's onScript counts petsLeft down from 2. Its first call adds the
 * intro and one pet, its second adds another pet plus the ending and PetCatEndScript, and a third
 * extracts its AI and sets petDone. The grandma's onBuildTurn plays matching cat/pet animations,
 * adds the ending once petsLeft is 0, and extracts once petDone is set.
 */
package yo.nativeland.village.interactions

import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaInteraction
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.BarrierCommand
import yo.nativeland.village.cat.GrandmaPetCat
import yo.nativeland.village.commands.CommandPlaySound
import yo.nativeland.village.commands.ExtractAiCommand
import yo.nativeland.village.grandma.ScriptGrandmaBench

class PetCatInteraction(a: ScriptArenaActor, b: ScriptArenaActor): ArenaInteraction(a, b, ArenaInteraction.StartMode.BOTH) {

    private var petsLeft = 2
    // Advanced by both actors, so each one plays its intro once
    private var introStep = 0
    private var petDone = false

    override fun onStop() {
        val catActor = actorA
        // check throws IllegalStateException unless actorA is a GrandmaPetCat; the same holds for
        // actorB below.
        check(catActor is GrandmaPetCat)
        if (catActor.isHidden) {
            catActor.detachFromSkeleton()
        }
        val grandma = actorB
        check(grandma is ScriptGrandmaBench)
        grandma.view.setPseudoZ(Float.NaN)
    }

    override fun onScript(s: ScriptArenaActor) {
        require(s is GrandmaPetCat)
        if (petsLeft == 0) {
            s.commandQueue.add(ExtractAiCommand())
            petDone = true
        } else {
            petsLeft--
            if (introStep != 2) {
                introStep+=1
                s.attachToSkeleton()
                s.enqueueCommand(BarrierCommand())
                s.enqueueAnimation("grandma/pet/call_cat")
                s.enqueueCommand(BarrierCommand())
                s.enqueueCommand(CommandPlaySound("core/cat-01").apply {
                    delay = 500L
                    setVolume(0.1f)
                })
                s.enqueuePlay("grandma/pet/start")
            }
            s.enqueueCommand(BarrierCommand())
            s.enqueueCommand(CommandPlaySound("village/cat_purr_long.ogg").apply {
                delay = 500L
            })
            s.enqueuePlay("grandma/pet/pet_cat")
            // True on the second call, after the decrement from 1 to 0.
            if (petsLeft == 0) {
                s.enqueueCommand(BarrierCommand())
                s.enqueuePlay("grandma/pet/end")
                s.enqueueScript(PetCatEndScript(s))
            }
        }
    }

    override fun onBuildTurn(s: ScriptArenaActor) {
        check(s is ScriptGrandmaBench)
        if (petDone) {
            s.commandQueue.add(ExtractAiCommand())
        } else {
            if (introStep != 2) {
                introStep+=1
                // Set only during the intro; onStop puts NaN back.
                s.view.setPseudoZ(s.navigation.node(34).position().coords()[1] + 65f - 1)
                s.enqueueCommand(BarrierCommand())
                s.enqueuePlay("cat/pet/call")
                s.enqueueCommand(BarrierCommand())
                s.enqueuePlay("cat/pet/start")
            }
            s.enqueueCommand(BarrierCommand())
            s.enqueuePlay("cat/pet/default")
            // Reads the count that the cat side decrements, so the ending is added here only if
            // the cat's last pet call ran first.
            if (petsLeft == 0) {
                s.enqueueCommand(BarrierCommand())
                s.enqueuePlay("cat/pet/end")
            }
        }
    }

    /**
     * Does its work only when cancelled. It detaches the cat, lowers screenX by the skeleton
     * offset's x scaled by screenScale (an offset of 20 at scale 0.5 subtracts 10), then plays
     * idle and stops.
     */
    class PetCatEndScript(private val pet: GrandmaPetCat): ScriptRunnable() {
        override fun cancel() {
            pet.detachFromSkeleton()
            val arenaActor = pet.arenaActor
            arenaActor.screenX = arenaActor.screenX - GrandmaPetCat.skeletonOffset().coords()[0] * arenaActor.screenScale
            arenaActor.playAnimation("idle/default")
            stop()
        }
    }
}
