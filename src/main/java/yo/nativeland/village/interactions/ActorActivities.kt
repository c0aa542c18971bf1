package yo.nativeland.village.interactions

import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.nativeland.village.animal.Animal
import yo.nativeland.village.grandpa.GrandpaBaseScene
import yo.nativeland.village.human.HumanActor

/*
 * The names the interactions read an actor's activity and animation state by (SpineActor keeps
 * them as goingActivity/activity, enterGoingActivity, isActivityPending and its track names; its
 * enterGoingActivityIfPending is a member).
 */

/** The activity the actor is on its way to. */
fun SpineActor.getGoingActivity(): String? = goingActivity

/** The activity the actor is in. */
fun SpineActor.getActivity(): String? = activity

/**
 * The activity the actor is currently headed for (not yet in it): the pair scenes wait while the
 * partner's is theirs, and join once the partner has arrived.
 */
val SpineActor.currentActivity: String?
    get() = goingActivity

/** The actor has arrived: the activity it was going to becomes the one it is in. */
fun SpineActor.beginActivity() = enterGoingActivityIfPending()

/** Whether [activityId] is still the actor's activity (going to it or in it, not finished). */
fun SpineActor.hasActivity(activityId: String): Boolean = isActivityPending(activityId)

/** Whether the actor's skeleton has an animation named [name]. */
fun SpineActor.hasAnimation(name: String): Boolean = spineObject.state.hasAnimation(name)

/** The animation on the main track. */
val SpineActor.currentAnimation: String
    get() = animNames[0]

/** What the actor does now: an animal's attached script (AnimalScript.attachScript, e.g. sitting), else its script. */
fun SpineActor.getCurrentScript(): ScriptRunnable? = if (this is Animal) currentScript else script

val SpineActor.isRunningScript: Boolean
    get() = script != null

/** The actor is out of the interaction it was in (a human drops it; others have none). */
fun ArenaActor.resetInteraction() {
    (this as? HumanActor)?.setInteraction(null)
}

/** The grandpa scenes' stage stands for grandpa here. */
fun GrandpaBaseScene.SceneStage.enterGoingActivityIfPending() = human.enterGoingActivityIfPending()

/** The human a grandpa scene plays (grandpa). */
internal val GrandpaBaseScene.human: HumanActor
    get() = humanActor
