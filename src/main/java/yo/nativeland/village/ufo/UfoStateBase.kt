/*
 * Coordinates the abduction interaction between the UFO and a partner actor, taking turns between
 * the two scripts. The UFO's turn runs onScript, setupUfoScript and then enterState. The partner's
 * turn runs onBuildTurn, setupTargetScript, playAbductionScript and then enterPartnerState. The
 * flags startDone, isEndRequested and endDone carry progress between the turns: the UFO plays
 * "start", loops "default" until the partner requests the end, then plays "end" and both
 * activities finish. DialogState (variant 3) pairs with AbductionActivity and AbductionState
 * (variant 4) with ReleasedByUfoActivity. AnimationCommand feeds the partner its abduction
 * progress.
 */
package yo.nativeland.village.ufo

import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaInteraction
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.arena.command.PlayCommand
import yo.nativeland.village.interactions.BaseInteraction

abstract class UfoStateBase(
	protected val ufoActor: UfoActor,
	protected val partner: ArenaActor,
) : BaseInteraction(ufoActor, partner, ArenaInteraction.Kind.REMOTE) {

	/**
	 * Set by the partner's turn; the next UFO turn then queues the end animation.
	 */
	var isEndRequested = false
	protected var startDone = false
		private set
	protected var endDone = false
		private set
	/**
	 * Passed to buildAbductionAnim, which accepts only 3 or 4.
	 */
	var animVariant = 3

	fun getUfo(): UfoActor = ufoActor
	fun getVictim(): ArenaActor = partner

	// The abductions of the cat and the dog override these names for the UFO's turn, the
	// partner's turn, the start and the end; by default they are the states below.
	override fun onScript(actor: ScriptArenaActor) { setupUfoScript(actor) }
	override fun onBuildTurn(actor: ScriptArenaActor) { setupTargetScript(actor) }
	override fun onEnter() { onStateStart() }
	override fun onStop() { onStateFinish() }
	open fun setupUfoScript(s: ScriptArenaActor) { enterState(s) }
	open fun setupTargetScript(s: ScriptArenaActor) { playAbductionScript(s) }
	open fun playAbductionScript(s: ScriptArenaActor) { enterPartnerState(s) }
	open fun onStateStart() { initRandomState() }
	open fun initRandomState() {}
	open fun onStateFinish() { resetState() }

	/** Queued on the UFO: the victim plays [animName] once, and the command ends at once. */
	/**
	 * The partner's activity [script] and the UFO's script (UfoAbductingActivity) take their
	 * turns from this state from now on.
	 */
	fun joinScripts(script: ScriptArenaActor) {
		// The UFO script joins only when it is a UfoActivity; otherwise only the partner's script
		// joins.
		join(script)
		(ufoActor.script as? UfoActivity)?.let { join(it) }
	}

	/**
	 * Finishes right after starting the partner's animation, so the UFO's queue does not wait for
	 * it.
	 */
	class PartnerCommand(private val animName: String, private val victim: ArenaActor) : ArenaCommand() {
		override val name2: String
			get() = "partner"

		override fun start() {
			super.start()
			victim.playAnimation(animName)
			finish()
		}
	}

	override fun resetState() {
        partner.setAbductionProgress(Float.NaN)
        // A cancelled UFO script also cancels the partner's, so the partner is not left waiting
        // for turns.
        if (actorScript.isCancelled) partnerScript.cancel()
	}

	override fun enterState(p: ScriptArenaActor) {
		require(p is UfoActivity)

		if (!startDone) {
			p.enqueueCommand(AnimationCommand("start", animVariant))
            // The flag is set only after the start command, so a later turn can queue start again
            // if it has not finished.
            p.enqueueCallback { startDone = true }
		}

		if (isEndRequested) {
			// endDone flips before the end animation plays; the activity finishes after it.
			p.enqueueCallback { endDone = true }
            p.enqueueCommand(AnimationCommand("end", animVariant))
            p.enqueueCallback {
                p.arenaActor.finishActivity()
                p.extractAI()
            }
		} else {
            // Variant 3 gives "abduction/" + DirectionUtil.toName(3) + "/default", one play per
            // UFO turn.
            p.enqueueAnimation(ufoActor.buildAbductionAnim(animVariant, "default"))
		}
	}

	inner class AnimationCommand(animName: String, variant: Int) : PlayCommand(ufoActor.buildAbductionAnim(variant, animName)) {
		override fun updateProgress(timeMs: Float) {
			val track = checkNotNull(entry)
			val progress0To1 =
				if (track.isComplete()) {
					1f
				} else {
					// Fraction of the current loop: track time 1.5 over duration 1 gives 0.5.
					track.trackTime / track.trackDuration % 1f
				}
			// Progress rises during "start" and falls otherwise; 0.25 through "end" gives 0.75.
			partner.setAbductionProgress(if (animationName.endsWith("/start")) progress0To1 else 1 - progress0To1)
			super.updateProgress(timeMs)
		}
	}

	open class DialogState(ufoActor: UfoActor, partner: ArenaActor) : UfoStateBase(ufoActor, partner) {
		init {
			animVariant = 3
		}

		override fun enterPartnerState(p: ScriptArenaActor) {
			require(p is AbductionActivity)

			// After the UFO's start and before any end request, the partner plays its optional
			// finish and abduct animations, then asks for the end.
			if (startDone && !isEndRequested) {
                p.prepare()
                val animFinish = p.getAnimFinish()
				if (animFinish != null) {
                    p.enqueueAnimation(animFinish)
				}

                val animAbduct = p.getAnimAbduct()
				if (animAbduct != null) {
                    p.enqueueAnimation(animAbduct)
				}

                p.enqueueCallback { isEndRequested = true }
			}

			// The partner finishes only once the UFO has reached its end step.
			if (endDone) {
                p.arenaActor.finishActivity()
                p.extractAI()
			}
		}
	}

	class AbductionState(ufoActor: UfoActor, partner: ArenaActor) : UfoStateBase(ufoActor, partner) {
		init {
			animVariant = 4
		}

		override fun enterPartnerState(p: ScriptArenaActor) {
			require(p is ReleasedByUfoActivity)

            // The released partner is placed under the UFO at ground level.
            partner.worldX = ufoActor.worldX
            partner.worldZ = ufoActor.worldZ
            partner.worldY = 0f

			// Before the UFO's start completes, the partner only follows its position.
			if (startDone) {
                p.enqueueCallback { partner.setVisible(true) }
                p.enqueueAnimation(p.getAnimRelease())
                p.enqueueCallback {
                    isEndRequested = true
                    p.arenaActor.finishActivity()
                    p.extractAI()
                }
			}
		}
	}
}
