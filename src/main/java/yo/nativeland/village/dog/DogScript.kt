/*
 * Drives a village dog's behaviour by choosing, on each step, which sub-script or command the dog
 * runs next. doEnter hides the dog and starts a walk. Each doNext call picks one branch in
 * priority order: a carried bone or sausage, a gift or bench target, a rare UFO abduction, and
 * finally stepping through wander targets. currentTarget keeps the wander chain between doNext
 * calls. The arena listener for "beware_road" is added in doStart and removed in doFinish, so
 * those two calls must stay paired.
 */
package yo.nativeland.village.dog

import kotlin.random.Random
import rs.core.DirectionUtil
import rs.core.log
import rs.core.random.RandomUtil
import rs.core.time.TimeUtil
import rs.lib.mp.script.Script
import yo.lib.mp.gl.landscape.arena.ActivityResult
import yo.lib.mp.gl.landscape.arena.ArenaEvents
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.command.ActorScriptCommand
import yo.lib.mp.gl.landscape.arena.command.ScriptCommand
import yo.nativeland.village.IdleTarget
import yo.nativeland.village.Villager
import yo.nativeland.village.VillagerActivity
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.animal.AnimalScript
import yo.nativeland.village.animal.GoTargetAnimalScript
import yo.nativeland.village.animal.LevelAnimalTarget
import yo.nativeland.village.animal.WalkTargetFactory
import yo.nativeland.village.interactions.InteractionGrandpaDogPlay
import yo.nativeland.village.map.VillageLevel.Spot
import yo.nativeland.village.ufo.UfoActor

class DogScript(dog: Dog? = null) : DogActorBase(), ArenaEvents.Listener {
    private val targetFactory = WalkTargetFactory(this)
    private var currentTarget: ArenaObstacle? = null

    init {
        if(dog != null){
            attachTo(dog)
        }
        // The dog actor stays in the arena when the script finishes, which lets reappear keep
        // using it from the onFinish callback.
        isRemoveActorOnFinish = false
    }


    /** The script drives [dog] (a script given before it runs on the dog). */
    fun setSubject(dog: Dog) {
        actor = dog
    }

    /** The dog, placed by the caller, is abducted by the UFO. */
    fun setUfoMode() {
        // The UFO activity is started before the abduction scripts run, so that ufo().isBusy()
        // already reports it.
        ufo().startActivity("dogUfoAbduction")
        startUfoAbduction()
    }

    /** The dog takes [pose] when the script starts. */
    fun setInitialPose(pose: AnimalPose) {
        enqueueCallback { dog().setPose(pose) }
    }

    fun reappearOnFinish() {
        onFinish {
            reappear()
        }
    }

    fun onArrived() {
    }


    /**
     * Picks the first walk. A dog carrying an item walks to a spot other than its last one.
     * Otherwise a 10% roll sends it to a place, or to the road with a bone. Failing that, a 1%
     * roll (about 0.9% overall) sends it to the tree chest.
     */
    private fun startWalk() {
        if (dog().itemType() == Dog.Type.BONE) {
            val locations = boneWalkSpots.toMutableList()
            // Removing the last location keeps the random pick from returning the dog to where it
            // already is; if that spot is not in the list, remove changes nothing.
            locations.remove(dog().lastLocation())
            walkToLocation(RandomUtil.randomItem(locations))
        } else if (dog().itemType() == Dog.Type.SAUSAGE) {
            val locations = level().locations().toMutableList()
            locations.remove(dog().lastLocation())
            walkToLocation(RandomUtil.randomItem(locations))
        } else {
            if (Random.nextFloat() < 0.1f) {
                val place = dog().nextPlace()
                if (place != null) {
                    goTo(place.targetSpot()) {
                        runScript(DogPlaceScript(place))
                    }
                    return
                }
                goTo(Spot.ABOVE_ROAD) { dog().setItemType(Dog.Type.BONE) }
                return
            }
            if (Random.nextFloat() < 0.01f) {
                walkTo(Spot.TREE, 2) {
                    val script = DogPlaceScript(Dog.Place(-470f, Spot.TREE))
                    script.setActionName("chest")
                    runScript(script)
                }
                return
            }
        }
        val spot = level().currentArea().spot()
        val direction = actor().direction
        val newDirection =
            if (Random.nextFloat() < 0.1f) {
                DirectionUtil.opposite(actor().direction)
            } else direction
        walkTo(spot, newDirection) { onArrived() }
    }

    fun startUfoAbduction() {
        // The UFO's action script and the lift script are queued in this order, and the dog's
        // activity is finished only when this script ends.
        runCommand(ActorScriptCommand(ufo().createActionScript()))
        runScript(DogUfoAbduction.LiftScript())
        onFinish { dog().finishActivity() }
    }

    override fun doActivityRequest(activityId: String): ActivityResult {
        // A busy dog refuses every request. The listed ids cancel the current work and are
        // accepted. Any other id returns PASS so that other handlers can deal with it.
        if (dog().isBusy()) return ActivityResult.REJECT
        if (activityId == "play_dog_stick"
            || activityId == "dog_eats_sausage"
            || activityId == "dog_eats_sausage"
        ) {
            cancelCurrent()
            acceptActivity(activityId)
            return ActivityResult.ACCEPT
        }
        return ActivityResult.PASS
    }

    fun ufo(): UfoActor = village().ufoActor()

    private fun acceptActivity(activityId: String) {
        dog().startActivity(activityId)
        // This requires the current interaction to be an InteractionGrandpaDogPlay; any other type
        // makes the cast throw.
        val interaction = village().interactionController().currentInteraction() as InteractionGrandpaDogPlay
        val target = interaction.DogTarget()
        runCommand(ScriptCommand(GoTargetAnimalScript(target)))
    }

    override fun doEnter(): Boolean {
        actor().setVisible(false)
        currentTarget = null
        startWalk()
        return true
    }

    fun onArenaEvent(event: ArenaEvents.Event) {
        if ((isDebug() || arenaActor().isTraceEnabled())) {
            log("===" + subject().name + ".onEvent(" + event.id() + ")")
        }
        if (event.id() == "beware_road") {
            // ignored
        }
    }

    /**
     * Branches are tried in priority order, and each ends the step with a return once it has
     * queued work.
     */
    override fun doNext() {
        if (!arenaActor().isAttached()) {
            placeActor()
        }
        if (dog().itemType() == Dog.Type.BONE) {
            val pointX = dog().getFocusPoint().x()
            // This is positive when the dog already stands past the focus point in the direction
            // it faces, so it idles. Example: with a sign of +1, worldX 500 and focus 300 give 200
            // > 0.
            if (DirectionUtil.sign(dog().direction) * (dog().worldX - pointX) > 0f) {
                runScript(AnimalScript.IdleScript())
                return
            }
            val hoverPoint = randomPointAhead()
            runScript(GoTargetAnimalScript(ArenaObstacle(hoverPoint, dog().lastLocation())))
            runScript(UfoBoneItemTask())
            return
        }
        if (dog().itemType() == Dog.Type.SAUSAGE) {
            // The meat lands 100 to 200 units ahead of the dog. Example: worldX 300 with a sign of
            // +1 gives a value between 400 and 500.
            val meatX = dog().worldX + DirectionUtil.sign(dog().direction) * (Random.nextFloat() * 100.0f + 100.0f)
            runScript(GoTargetAnimalScript(ArenaObstacle(meatX, dog().lastLocation())))
            runScript(MeatItemTask())
            return
        }
        val target = findSpecialTarget()
        if (target != null && target.isAvailable()) {
            currentTarget = null
            val goScript = GoTargetAnimalScript(target)
            goScript.setImportant(true)
            runScript(goScript)
            return
        }
        // The chance per step scales with the UFO's rate, so a rate of 1 gives 2%. It also
        // requires the dog to be outside and the UFO to be idle.
        if (Random.nextFloat() < ufo().abductionRate() * 0.02f && village().isOutside(dog()) && !ufo().isBusy()) {
            ufo().startActivity("dogUfoAbduction")
            startUfoAbduction()
            return
        }
        // The same wander target is reused across steps until the factory runs out. The dog then
        // goes to that target itself, and the target is cleared so that a new one is made next
        // time.
        var fromTarget = currentTarget
        if (fromTarget == null) {
            fromTarget = createWanderTarget()
            currentTarget = fromTarget
        }
        val next = targetFactory.next(fromTarget)
        if (next == null) {
            currentTarget = null
            runScript(GoTargetAnimalScript(fromTarget))
            return
        }
        startScript(GoTargetAnimalScript(next)) {
            // A cancelled walk skips the arrival script.
            if (it.isCancelled) return@startScript
            runScript(DogArrivalScript())
        }
    }

    override fun doFinish() {
        activityHub().removeListener("beware_road", this)
    }

    override fun onEvent(value: Any) {
        onArenaEvent(value as ArenaEvents.Event)
    }

    override fun doStart() {
        activityHub().addListener("beware_road", this)
    }

    private fun findSpecialTarget(): ArenaObstacle? {
        // A gift takes precedence over bench targets.
        val gift = village().morozController().findGift(subject().name)
        if (gift != null) {
            return DogGift.Target(dog(), gift)
        }
        if (currentSpot() == Spot.BENCH) {
            return findBenchTarget()
        }
        return null
    }

    fun placeActor() {
        if (!actor().isAttached()) {
            addActor()
        }
        actor().setVisible(true)
        actor().setDirection(if (!context().isMirrored()) 2 else 1)
        actor().setLocation(level().currentArea().spot())
        // Any of these bench activities moves the dog from the area spot to the bench.
        if (activityHub().isActive("music_play") || activityHub().isActive("grandpa_bench") || activityHub().isActive("grandma_bench")) {
            actor().setLocation(Spot.BENCH)
        }
        actor().appear()
    }

    private fun reappear() {
        // The dog either walks in from the area spot or is placed directly, with even odds.
        if (Random.nextFloat() < 0.5f) {
            actor().setLocation(level().currentArea().spot())
            actor().walkIn()
        } else {
            placeActor()
        }
    }

    private fun findBenchTarget(): LevelAnimalTarget? {
        if (activityHub().isActive("music_play")) {
            return MusicDogAnimal(this)
        } else {
            val targetList = ArrayList<HumanDogAnimal>()
            for (human in Villager.entries) {
                if (!activityHub().isActive(VillagerActivity.activityId(human))) continue
                // nextInt(10, 100) gives 10 to 99. After ×1000, this skips villagers the dog
                // interacted with within 10000 to 99000 units of TimeUtil.now(). The threshold is
                // drawn again for each villager.
                if (TimeUtil.now() - dog().lastInteractionTime() <= Random.nextInt(10, 100) * 1000L) continue
                targetList.add(HumanDogAnimal(human, this))
            }
            if (targetList.isNotEmpty()) {
                return RandomUtil.randomElement(targetList.toTypedArray())
            }
        }
        return null
    }

    private fun createWanderTarget(): ArenaObstacle {
        // A dog that should stay gets an idle target. Otherwise it gets a point whose arrival
        // script is a DogWanderScript.
        if (shouldStay()) {
            return IdleTarget()
        }
        val x = targetX()
        val spot = targetArea().spot()
        return object : ArenaObstacle(x, spot) {
            override fun createScript(): Script {
                return DogWanderScript(this@DogScript)
            }
        }
    }

    // Narrows the walk range to the side the dog faces and picks a random point in it
    private fun randomPointAhead(): Float {
        val range = dog().walkRange()
        val hoverPoint = dog().worldX + DirectionUtil.sign(actorDirection()) * 40.0f
        // When the direction is 2, the lower bound is raised to the point 40 ahead; otherwise the
        // upper bound is lowered. Example: with a sign of +1, worldX 100 and range 0..300, the min
        // becomes 140, so the pick falls in 140..300.
        if (actorDirection() == 2) {
            if (hoverPoint - range.min() > 0f) {
                range.setMin(hoverPoint)
            }
        } else {
            if (range.max() - hoverPoint > 0f) {
                range.setMax(hoverPoint)
            }
        }
        return RandomUtil.randomInRange(range)
    }

    companion object {
        /**
         * These are the spots a bone-carrying dog may walk to; startWalk leaves out the current
         * one.
         */
        private val boneWalkSpots = listOf<Spot>(
            Spot.ABOVE_ROAD,
            Spot.TREE,
            Spot.BACKYARD
        )
    }
}
