/*
 * Chooses and starts grandpa's next activity. setUpActors either sends the horse on a run or calls
 * chooseIdleScript. chooseIdleScript tries a fixed order of random draws: a gift to unwrap, paired
 * scenes played by the village director, sled pulls, a dominant or talk script, three dog
 * interactions, and finally a random candidate from createCandidates, falling back to a random
 * wait. chooseNextAction may instead start the UFO abduction sequence, which setUfoMode also
 * starts. The other actors are read from village() on every access rather than stored.
 */
package yo.nativeland.village.grandpa

import rs.core.p
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.WaitForCommand
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.dog.Dog
import yo.nativeland.village.grandma.Grandma
import yo.nativeland.village.horse.HorseActor
import yo.nativeland.village.horse.HorseRunScript
import yo.nativeland.village.horse.HorseWalkActor
import yo.nativeland.village.human.GoTargetHumanCommand
import yo.nativeland.village.human.HumanAction
import yo.nativeland.village.interactions.DogBoneInteraction
import yo.nativeland.village.interactions.DogSausageInteraction
import yo.nativeland.village.interactions.InteractionDogScript
import yo.nativeland.village.map.VillageLevel
import yo.nativeland.village.ufo.AbductionActivity
import yo.nativeland.village.ufo.UfoActor

class GrandpaWanderScript : RandomActivityBase("grandpa_wander") {

    companion object {

    }

    /**
     * Runs [script] as the chooser's first activity (Grandpa.runScriptWhenLoaded); [callback] is
     * told with grandpa when it has ended, and the daily routine goes on after it.
     */
    fun configure(script: ScriptArenaActor, callback: ((SpineActor) -> Unit)?) {
        // resetSchedule runs after the script ends even when callback is null; the ?. only skips
        // the invoke.
        add(script) {
            callback?.invoke(grandpa)
            resetSchedule()
        }
    }

    /** The chooser drives [grandpa] (a script given before it runs on him). */
    fun setSubject(grandpa: Grandpa) {
        actor = grandpa
    }

    /** Queues [script] as the chooser's next activity. */
    fun queue(script: ScriptRunnable) {
        add(script)
    }

    /** Grandpa walks after the horse cart (the cart leaves the village along the road). */
    fun followCart() {
        // The horse is looked up when the chooser runs: it has no actor before.
        enqueueCallback { insertCommand(CommandGo(horse.worldX).also { it.withStop = true }) }
        resetSchedule()
    }

    /** Grandpa, placed on the road by the caller, is abducted by the UFO, then goes on as usual. */
    fun setUfoMode() {
        // The going activity is set before startAbduction, the same order chooseNextAction uses.
        ufo.goingActivity = "ufoGrandpaAbduction"
        startAbduction()
    }

    /** The pig, grandpa's other sled rider. */
    private fun partner() = village().pig

    /**
     * These getters read village() or actor() on each access, so nothing is cached. The grandpa
     * cast throws ClassCastException if the actor is not a Grandpa.
     */
    private val dog: Dog
        get() = village().dog

    private val grandma: Grandma
        get() = village().grandma

    private val grandpa: Grandpa
        get() = actor() as Grandpa

    private val horse: HorseActor
        get() = village().horse

    val ufo: UfoActor
        get() = village().ufo

    /**
     * Returns null when the gift registry has nothing under the actor's name; otherwise it wraps
     * that gift in an UnwrapGiftSetup for grandpa.
     */
    private fun findMorozArena(): ArenaObstacle? {
        val gift = village().giftRegistry.findGift(actor.name) ?: return null
        return GrandpaUnwrapGift.UnwrapGiftSetup(grandpa, gift)
    }

    private fun chooseIdleScript() {
        // With no tools, or with a mood flag set, nothing is chosen and only a wait is
        // scheduled.
        if (grandpa.tools.isEmpty() || grandpa.moodFlag != 0) {
            scheduleRandomWait()
            return
        }
        // This point is reached only with tools and a zero mood flag, and running commands are
        // stopped before any new one is pushed or started.
        stopAllCommands()
        val morozArena = findMorozArena()
        // The gift setup must also report isValid; grandpa then walks to it and nothing else is
        // tried.
        if (morozArena != null && morozArena.isValid) {
            pushCommand(GoTargetHumanCommand(morozArena))
            return
        }
        // Each check draws a new number, so the chances fall in sequence: patty cake 0.05, photo
        // 0.95 × 0.05 = 0.0475, swings 0.95² × 0.05 ≈ 0.045.
        val isAnimalSpecialActionAllowed = !grandma.isBusy
        if (isAnimalSpecialActionAllowed) {
            if (kotlin.random.Random.nextFloat() < 0.05f) {
                village().director.playPattyCake()
                return
            }
            if (kotlin.random.Random.nextFloat() < 0.05f) {
                village().director.playPhoto()
                return
            }
            if (kotlin.random.Random.nextFloat() < 0.05f) {
                village().director.playSwings()
                return
            }
            // In winter, five more 0.1 draws follow in order and the first that passes wins; the
            // last of them is a sled pull with grandma.
            if (locationName == "winter") {
                if (kotlin.random.Random.nextFloat() < 0.1f) {
                    village().director.playSnowball()
                    return
                }
                if (kotlin.random.Random.nextFloat() < 0.1f) {
                    village().director.playSnowAngels()
                    return
                }
                if (kotlin.random.Random.nextFloat() < 0.1f) {
                    village().director.playSledRide()
                    return
                }
                if (kotlin.random.Random.nextFloat() < 0.1f) {
                    village().director.playPairSkate()
                    return
                }
                if (kotlin.random.Random.nextFloat() < 0.1f) {
                    val command = GrandpaSledPull(grandma)
                    pushCommand(command)
                    return
                }
            }
        }
        // This pull with the pig does not depend on grandma, so it is also tried when grandma is
        // busy or when all the winter draws above failed.
        if (locationName == "winter" && !partner().isBusy && kotlin.random.Random.nextFloat() < 0.1f) {
            val command = GrandpaSledPull(partner())
            pushCommand(command)
            return
        }
        // The random draw comes first, so isChickenLoaded is only called when the draw passes.
        if (kotlin.random.Random.nextFloat() < 0.02f && grandpa.isChickenLoaded()) {
            start(grandpa.findDominantScript())
            return
        }
        // Each branch of this else-if chain draws anew. A try method runs only after its 0.02 draw
        // passes, and if it returns false the chain moves on to the next branch.
        if (kotlin.random.Random.nextFloat() < 0.02f && !grandma.isBusy) {
            start(GrandpaTalkScript())
            return
        } else if (kotlin.random.Random.nextFloat() < 0.02f && tryStartSeatInteraction()) {
            return
        } else if (kotlin.random.Random.nextFloat() < 0.02f && tryStartAboveRoadInteraction()) {
            return
        } else if (kotlin.random.Random.nextFloat() < 0.02f && tryStartRoadsideInteraction()) {
            return
        } else {
            // The owner is set and tickInteraction called before start; with no candidate, a
            // random wait is scheduled instead.
            val nextScript = pickRandomActor()
            if (nextScript != null) {
                p("Next script randomised for ${actor.name} id=${nextScript.scriptId}")
                nextScript.setOwner(getOwner())
                nextScript.tickInteraction()
                start(nextScript)
                return
            }
            scheduleRandomWait()
        }
    }

    private fun tryStartRoadsideInteraction(): Boolean {
        // ABOVE_ROAD and TREE always qualify, BENCH with chance 0.8 and BACKYARD with 0.1. Any
        // other spot returns false without creating an interaction.
        if (dog.spot() == VillageLevel.Spot.ABOVE_ROAD
            || dog.spot() == VillageLevel.Spot.TREE
            || (dog.spot() == VillageLevel.Spot.BENCH && kotlin.random.Random.nextFloat() < 0.8f)
            || (dog.spot() == VillageLevel.Spot.BACKYARD && kotlin.random.Random.nextFloat() < 0.1f)
        ) {
            val IDogSausageInteraction = DogSausageInteraction(grandpa, dog)
            IDogSausageInteraction.init()
            // The interaction is made current before the dog is asked. The walk starts only if the
            // dog accepts; otherwise the interaction is dropped again.
            grandpa.setCurrentInteraction(IDogSausageInteraction)
            if (dog.tryEnterActivity(IDogSausageInteraction.getActivity())) {
                grandpa.setGoingActivity(IDogSausageInteraction.getActivity())
                // When the walk ends, the activity is finished and the current interaction
                // cleared.
                runCommand(GoTargetHumanCommand(IDogSausageInteraction.GrandpaSpot())) {
                    grandpa.finishActivity()
                    grandpa.setCurrentInteraction(null)
                }
                return true
            }
            grandpa.setCurrentInteraction(null)
        }
        return false
    }

    private fun tryStartSeatInteraction(): Boolean {
        // The spot rules match the roadside check, except that TREE passes only with chance 0.8
        // and BENCH never does.
        if (dog.spot() == VillageLevel.Spot.ABOVE_ROAD
            || (dog.spot() == VillageLevel.Spot.TREE && kotlin.random.Random.nextFloat() < 0.8f)
            || (dog.spot() == VillageLevel.Spot.BACKYARD && kotlin.random.Random.nextFloat() < 0.1f)
        ) {
            val seatInteraction = DogBoneInteraction(grandpa, dog)
            seatInteraction.init()
            grandpa.setCurrentInteraction(seatInteraction)
            if (dog.tryEnterActivity(seatInteraction.getActivity())) {
                grandpa.setGoingActivity(seatInteraction.getActivity())
                // prepare runs only after the dog has accepted and before the walk starts.
                seatInteraction.prepare()
                runCommand(GoTargetHumanCommand(seatInteraction.GrandpaSpot())) {
                    grandpa.finishActivity()
                    grandpa.setCurrentInteraction(null)
                }
                return true
            }
        }
        return false
    }

    private fun tryStartAboveRoadInteraction(): Boolean {
        // Only ABOVE_ROAD qualifies, and the dog must still accept through tryEnterActivity before
        // true is returned.
        if (dog.spot() != VillageLevel.Spot.ABOVE_ROAD) {
            return false
        }
        val interaction = InteractionDogScript(grandpa, dog)
        interaction.init()
        grandpa.setCurrentInteraction(interaction)
        if (dog.tryEnterActivity(interaction.getActivity())) {
            grandpa.setGoingActivity(interaction.getActivity())
            runCommand(GoTargetHumanCommand(interaction.GrandpaSpot())) {
                grandpa.finishActivity()
                grandpa.setCurrentInteraction(null)
            }
            return true
        }
        return false
    }

    override fun setUpActors() {
        // Any horse script that is not a HorseWalkActor, including none, counts as playing; a
        // HorseWalkActor counts only while it is not idle.
        val horsePlaying = when (val actor = horse.script) {
            is HorseWalkActor -> !actor.isIdle()
            else -> true
        }
        // With chance 0.05 and a free horse, the horse is reset and given a fresh HorseWalkActor.
        // Its first command is a HorseRunScript that already has its owner and has begun.
        // chooseIdleScript is not called in this branch.
        if (kotlin.random.Random.nextFloat() < 0.05f && !horsePlaying) {
            horse.reset()
            val horsePlayer = horse
            val horseScript1 = HorseWalkActor()
            val scriptAction = HorseRunScript()
            scriptAction.setOwner(horse)
            scriptAction.begin()
            horseScript1.pushCommand(scriptAction)
            horsePlayer.runScriptWhenLoaded(horseScript1, { script ->
                if (script.isCancelled) return@runScriptWhenLoaded
                if (grandpa.isDisposed) return@runScriptWhenLoaded
                val wander = GrandpaWanderScript()
                grandpa.runScript(wander)
                wander.resetSchedule()
            })
        } else {
            chooseIdleScript()
        }
    }

    /**
     * A new set of 28 candidates is built on each call, and GrandpaPickScript gets 0 or 1 from
     * nextInt(2) at that moment.
     */
    override fun createCandidates(): Array<HumanAction> {
        return arrayOf(
            GrandpaWorkout(0),
            GrandpaWorkout(1),
            GrandpaWorkout(2),
            PullUpsScene(),
            GrandpaBenchScript(0),
            GrandpaBenchScript(3),
            GrandpaBenchScript(1),
            GrandpaBenchScript(2),
            CoffeeScene(),
            GrandpaTreeScript(),
            GrandpaWellScript(),
            GrandpaMowScene(),
            GrandpaWoodcutter(),
            WanderScene(),
            GrandpaSwingScript(),
            GrandpaMushrooms(),
            GrandpaPickScript(kotlin.random.Random.nextInt(2)),
            GrandpaShaman(),
            MoodScript(0),
            MoodScript(3),
            GrandpaSunbathe(),
            GrandpaSwimming(),
            GrandpaDanceScript(),
            GrandpaFishScript(),
            GrandpaWinterFishing(),
            GrandpaSki(),
            GrandpaIceSkating(),
            SnowmanScene()
        )
    }

    override fun chooseNextAction() {
        // The chance scales with the UFO size: sizeFactor 0.5 gives 0.05. Grandpa must also be
        // visible and no abduction may be running.
        if (kotlin.random.Random.nextFloat() < ufo.sizeFactor * 0.1f && village().isVisible(grandpa) && !ufo.isAbducting()) {
            ufo.goingActivity = "ufoGrandpaAbduction"
            startAbduction()
            return
        }
        // While grandma is busy, another activity command is added; otherwise the schedule is
        // reset.
        if (grandma.isBusy) {
            addActivityCommand()
        } else {
            resetSchedule()
        }
    }

    fun startAbduction() {
        // The steps are added in this order: a wait until the UFO is loaded, the abduction with
        // ufo/default as its finish animation, stopping grandpa's spine, two transition
        // animations, then a further activity command.
        add(WaitForCommand { ufo.isLoaded })
        val activity = AbductionActivity("ufoGrandpaAbduction")
        activity.setAnimFinish("ufo/default")
        pushCommand(activity)
        enqueueCallback {
            grandpa.stopSpine()
        }
        runTransitionAnimations("mini_scene/scratch_head")
        runTransitionAnimations("reaction/nevermind")
        addActivityCommand()
    }

}
