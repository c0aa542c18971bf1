/*
 * Chooses a dog's idle actions. On activation, half the time the dog walks, then pees or shakes
 * off, and the activity ends; otherwise nothing starts until it thinks. Each think queues one
 * weighted choice of sit or lie scripts, with rest and sleep added outside winter. The activity
 * then ends with chance finishChance, so it may last several thinks.
 */
package yo.nativeland.village.dog

import kotlin.random.Random

import rs.core.random.RandomSource

import yo.lib.mp.gl.landscape.arena.ActivityResult
import yo.nativeland.village.dog.lie.LieOnPaws
import yo.nativeland.village.dog.lie.LieRest
import yo.nativeland.village.dog.lie.LieSleep
import yo.nativeland.village.dog.sit.SitBehavior

class DogIdle : DogActorBase() {

    private var finishChance = 0.5f

    private fun walkAndRelieve() {
        startAnimation("walk/start_right")
        // Peeing and shaking off have equal weight after the walk-start animation.
        RandomSource.choose(
            0.5f to { playPeeing(this) },
            0.5f to { playShakeOff(this) }
        )
    }

    private fun playPeeing(a: DogIdle) {
        a.startAnimation("idle/peeing")
    }

    private fun playShakeOff(a: DogIdle) {
        a.startAnimation("idle/shakes_off")
    }

    private fun startSit(a: DogIdle) {
        a.enqueueScript(SitBehavior())
    }

    private fun startLie(a: DogIdle) {
        a.enqueueScript(LieOnPaws())
    }

    private fun startLieRest(a: DogIdle) {
        a.enqueueScript(LieRest())
    }

    private fun startLieSleep(a: DogIdle) {
        a.enqueueScript(LieSleep())
    }

    /**
     * Every activity id passes, so this script never accepts or rejects one.
     */
    override fun checkActivity(activityId: String): ActivityResult = ActivityResult.PASS

    override fun onThink() {
        val a = this
        // Weighted pairs for RandomSource.choose; in winter only sit (0.7) and lie on paws (0.5)
        // remain, and otherwise rest (0.5) and sleep (0.2) join them.
        val choices = mutableListOf(
            0.7f to { startSit(a) },
            0.5f to { startLie(a) }
        )
        if (getLandscapeContext().getSeason() != "winter"){
            choices.addAll(listOf(
                0.5f to { startLieRest(a) },
                0.2f to { startLieSleep(a) }
            ))
        }
        RandomSource.choose(*choices.toTypedArray())

        // The activity ends only with probability finishChance (0.5); otherwise it stays active for
        // later thinks.
        if (Random.nextFloat() < finishChance) finishActivity()

    }

    override fun onActivate() {
        // On the other half the activity stays active with nothing started, so onThink picks its
        // first action.
        if (Random.nextFloat() < 0.5f) {
            walkAndRelieve()
            finishActivity()
        }
    }
}
