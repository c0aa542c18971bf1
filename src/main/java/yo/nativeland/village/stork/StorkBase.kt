/*
 * Base for the stork's scripts. Each one is made uninterruptible at construction and adds its
 * doExit steps when onPrepare runs. It supplies two commands for subclasses: a flight loop with
 * flap sounds, and a play command that mirrors the animation on the nest's track player.
 * startInteraction hands this script, and the partner's script when it has one, to a
 * BaseInteraction.
 */
package yo.nativeland.village.stork

import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.PlayCommand
import yo.nativeland.village.flying.LoopFlyCommand
import yo.nativeland.village.interactions.BaseInteraction

abstract class StorkBase : ScriptArenaActor("Stork") {
    /** This stork's script and the partner's (the nest's) take their turns from [interaction] from now on. */
    fun startInteraction(interaction: BaseInteraction) {
        interaction.join(this)
        (interaction.actorB.script as? ScriptArenaActor)?.let { interaction.join(it) }
    }

    /** Adds what the stork does before its script exits (it flies off); run when the script is asked to finish. */
    protected open fun doExit() {
    }

    override fun onPrepare() {
        doExit()
    }

    private var cancelable = true

    /** The script's options: a script that is not cancelable cannot be interrupted (isUninterruptible). */
    fun options(): Options = Options()

    inner class Options {
        fun setCancelable(value: Boolean) {
            cancelable = value
        }
    }

    /**
     * This is true for every stork script unless options().setCancelable(true) is called after
     * construction.
     */
    override fun isUninterruptible(): Boolean = !cancelable

    fun getStork(): Stork {
        return arenaActor as Stork
    }

    inner class TrackSoundCommand(private val nest: StorkNest, animName: String) :
        PlayCommand(animName) {

        override fun onStart() {
            super.onStart()
            // Needs the nest to be running a ScriptStorkNest; the cast throws otherwise, including
            // when its script is null.
            val nestScript: ScriptArenaActor = nest.script as ScriptStorkNest
            // The father uses nest track 1 and any other stork uses track 2. For example, "fly_in"
            // for the father plays "tracks/fly_in_father" once, without looping.
            val animationTrackIndex = if (script.arenaActor.name == "father") 1 else 2
            nestScript.arenaTrackPlayer.playAnimation(
                animationTrackIndex,
                "tracks/" + animationName + "_" + script.arenaActor.name,
                false
            )
            // Each "snd" event in the animation plays a wing flap at half volume.
            setOnEvent(::handleSoundEvent)
        }

        private fun handleSoundEvent(name: String) {
            if (name == "snd") {
                this@StorkBase.actorState.soundManager.playSound("stork_flap.ogg", volume = 0.5f)
            }
        }
    }

    protected inner class FlyLoop(iterations: Int = -1) :
        LoopFlyCommand("fly_loop", 0.325f) {
        init {
            // When no count is given, -1 is passed straight to setLoopCount, as in doExit's flight
            // off the screen.
            this.setFlapDelay(500L)
            this.setLoopCount(iterations)
        }

        override fun onFlap() {
            this@StorkBase.actorState.soundManager.playSound("stork_flap.ogg", volume = 0.5f)
        }
    }

    companion object {
        private val leftPoint = Vector2(-402f, -213f)
        private val rightPoint = Vector2(456f, -246f)

        fun getLeftPoint(): Vector2 {
            return leftPoint
        }

        fun getRightPoint(): Vector2 {
            return rightPoint
        }
    }

    init {
        // This block comes after the cancelable initializer, and Kotlin runs them in textual
        // order. Moving it above would let the later true overwrite false.
        options().setCancelable(false)
    }
}
