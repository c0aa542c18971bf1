/*
 * Turns a command word, with an optional argument, into a village scene, and starts it on the
 * arena's actors. Every actor is read from the arena on each access through the pass-through
 * getters. onCommand is the only dispatcher and maps each word either to inline setup or to a
 * private or public play* helper. Most paths wait for each actor involved through nested
 * whenLoaded callbacks, reset it, build scripts or interaction commands, and start them. The
 * two-actor helpers share one order: reset both actors, create the interaction, reserve its key on
 * grandpa, attach it with setInteraction, start the partner's part, and start grandpa's part last.
 * A flags value is passed on to the scripts and commands; most helpers test its lowest bit to
 * choose between two setups.
 */
package yo.nativeland.village

import kotlin.random.Random
import rs.core.DirectionUtil
import rs.core.MpLogger
import rs.core.p
import rs.core.random.RandomUtil
import rs.core.random.WeightedRandom
import rs.lib.mp.script.Script
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.lib.mp.gl.landscape.arena.ArenaScript
import yo.nativeland.village.animal.AnimalGaitCommand
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.animal.GoTargetAnimalScript
import yo.nativeland.village.bird.BirdFlySession
import yo.nativeland.village.bug.BugActor
import yo.nativeland.village.bug.BugScript
import yo.nativeland.village.butterfly.Butterfly
import yo.nativeland.village.butterfly.ButterflyScript
import yo.nativeland.village.cat.CatInBoots
import yo.nativeland.village.cat.CatRoof
import yo.nativeland.village.cat.CatTest
import yo.nativeland.village.cat.CatWanderScript
import yo.nativeland.village.commands.GoToXCommand
import yo.nativeland.village.commands.InteractionCommand
import yo.nativeland.village.cow.CowIceSkating
import yo.nativeland.village.cow.CowIdleScene
import yo.nativeland.village.cow.CowWander
import yo.nativeland.village.dog.DogScript
import yo.nativeland.village.dog.DogTreasureDig
import yo.nativeland.village.dog.ResetDog
import yo.nativeland.village.dragon.DragonFlyThrough
import yo.nativeland.village.dragonfly.DragonflyActor
import yo.nativeland.village.dragonfly.DragonflyFlight
import yo.nativeland.village.grandma.GiftUnwrapping
import yo.nativeland.village.grandma.GrandmaFigureSkateScript
import yo.nativeland.village.grandma.GrandmaPoseScript
import yo.nativeland.village.grandma.GrandmaTestScene
import yo.nativeland.village.grandma.GrandmaWanderScript
import yo.nativeland.village.grandma.GrandmaYogaScript
import yo.nativeland.village.grandpa.GrandpaArtistScript
import yo.nativeland.village.grandpa.GrandpaBenchScript
import yo.nativeland.village.grandpa.GrandpaChaseScript
import yo.nativeland.village.grandpa.GrandpaCupScript
import yo.nativeland.village.grandpa.GrandpaDuckScript
import yo.nativeland.village.grandpa.GrandpaFishScript
import yo.nativeland.village.grandpa.GrandpaIceSkating
import yo.nativeland.village.grandpa.GrandpaKiteScript
import yo.nativeland.village.grandpa.GrandpaMowScene
import yo.nativeland.village.grandpa.GrandpaMushrooms
import yo.nativeland.village.grandpa.GrandpaShaman
import yo.nativeland.village.grandpa.GrandpaSki
import yo.nativeland.village.grandpa.GrandpaSledPull
import yo.nativeland.village.grandpa.GrandpaSpadeScript
import yo.nativeland.village.grandpa.GrandpaSunbathe
import yo.nativeland.village.grandpa.GrandpaSwimming
import yo.nativeland.village.grandpa.GrandpaTestScene
import yo.nativeland.village.grandpa.GrandpaTreeScript
import yo.nativeland.village.grandpa.GrandpaWalkAroundHouse
import yo.nativeland.village.grandpa.GrandpaWanderScript
import yo.nativeland.village.grandpa.GrandpaWellScript
import yo.nativeland.village.grandpa.GrandpaWinterFishing
import yo.nativeland.village.grandpa.GrandpaWoodcutter
import yo.nativeland.village.grandpa.GrandpaWorkout
import yo.nativeland.village.grandpa.PullUpsScene
import yo.nativeland.village.grandpa.SledSequenceScript
import yo.nativeland.village.grandpa.SnowmanScene
import yo.nativeland.village.horse.HorseActorScript
import yo.nativeland.village.horse.HorseEntrance
import yo.nativeland.village.horse.HorseWalkActor
import yo.nativeland.village.human.GoTargetHumanCommand
import yo.nativeland.village.interactions.CatPlayInteraction
import yo.nativeland.village.interactions.DogSausageInteraction
import yo.nativeland.village.interactions.DogStickInteraction
import yo.nativeland.village.interactions.DogSugarInteraction
import yo.nativeland.village.interactions.InteractionDogScript
import yo.nativeland.village.interactions.PairIceSkatingInteraction
import yo.nativeland.village.interactions.PattyCakeInteraction
import yo.nativeland.village.interactions.PhotoInteraction
import yo.nativeland.village.interactions.SnowAngelsInteraction
import yo.nativeland.village.interactions.SnowballInteraction
import yo.nativeland.village.interactions.SwingsInteraction
import yo.nativeland.village.map.VillageLevel
import yo.nativeland.village.moroz.Gift
import yo.nativeland.village.moroz.MorozRideThrough
import yo.nativeland.village.moroz.SantaFlyThrough
import yo.nativeland.village.mouse.MouseActor
import yo.nativeland.village.mouse.MouseSession
import yo.nativeland.village.pig.PigTest
import yo.nativeland.village.stork.AdultStorkScript
import yo.nativeland.village.stork.BabyStorkScript
import yo.nativeland.village.stork.StorkBaby
import yo.nativeland.village.tractor.TractorScript
import yo.nativeland.village.ufo.AlienVisitActivity
import yo.nativeland.village.ufo.UfoFlight
import yo.nativeland.village.yaga.WitchFlyThrough
import yo.nativeland.village.yaga.YagaFlyThrough

/**
 * Has no state of its own beyond the arena. Any helper can be called repeatedly, and each call
 * resets the actors it uses before starting a new scene.
 */
class VillageCommands(private val arena: VillageArena) {
    /**
     * Each of these getters reads the arena again on every access and caches nothing, so a command
     * always acts on whatever actor the arena holds at that moment.
     */
    val birds get() = arena.birds
    val bugs get() = arena.bugs
    val butterflies get() = arena.butterflies
    val cat get() = arena.cat
    val secondCat get() = arena.secondCat
    /**
     * stage is the arena's container. Short-lived actors (birds, bugs, butterflies, fireflies,
     * dragonflies, mice) are added to it as children before or after they load.
     */
    val stage get() = arena.container
    val cow get() = arena.cow
    val dog get() = arena.dog
    val dragon get() = arena.dragon
    val dragonflies get() = arena.dragonflies
    val giftRegistry get() = arena.giftRegistry
    val grandma get() = arena.grandma
    val grandpa get() = arena.grandpa
    val horse get() = arena.horse
    val landscapeView get() = arena.landscapeView
    val map get() = arena.map
    val mice get() = arena.mouse
    val moroz get() = arena.moroz
    /**
     * routePoints reads arena.navigation. The "ufo_grandpa" case takes its point 0 as grandpa's
     * start.
     */
    val routePoints get() = arena.navigation
    val pig get() = arena.pig
    val santa get() = arena.santa
    val storks get() = arena.stork
    val tractor get() = arena.tractor
    val tree get() = arena.tree
    val ufo get() = arena.ufo
    val witch get() = arena.witch
    val babaYaga get() = arena.yaga

    /** Activities of the village (no namespace, or "village") are allowed; others are not ours. */
    fun isActivityAllowed(ns: String?, name: String): Boolean = ns == null || ns == "village"

    /**
     * Matches the command word against a fixed set and returns false only for an unknown word, so
     * the caller can try another handler. A true result means only that the word matched: scenes
     * inside whenLoaded callbacks start whenever those callbacks run. argument is read only by
     * "figure_skate" and "human_skin"; any other value for those two does nothing but still
     * returns true.
     */
    fun onCommand(argument: String?, command: String?): Boolean {
        when (command) {
            "gorynych" -> dragon.whenLoaded {
                // Here the "zmey" skin is set only after the dragon has loaded. The "dragon" case
                // instead sets its skin before waiting, and both then fly the same
                // DragonFlyThrough.
                dragon.setSkin("zmey")
                dragon.runScript(DragonFlyThrough())
            }
            "snowman" -> {
                val script = SnowmanScene()
                // The snowman scene gets flags 3, while most single-actor grandpa scenes in this
                // method pass 1.
                script.setFlags(3u)
                grandpa.runGrandpaScript(script)
            }
            "sparrow" -> spawnBird(RandomUtil.randomElement(arrayOf("sparrow", "nuthatch", "tit", "bullfinch")))
            "sunbathe" -> {
                val script = GrandpaSunbathe()
                script.setFlags(1u)
                grandpa.runGrandpaScript(script)
            }
            "horse_run" -> {
                // The horse is reset before the load wait, so the reset takes effect even if
                // loading is still pending.
                horse.reset()
                horse.whenLoaded {
                    // The weighted choice has a single entry, ROAD, so the level comes out as
                    // ROAD.
                    horse.setLevelId(WeightedRandom(arrayOf(0.5f to VillageLevel.Spot.ROAD)).next())
                    horse.randomizeWorldX()
                    val script = HorseWalkActor()
                    // The gait is drawn from three names and added as an AnimalGaitCommand to a
                    // fresh HorseWalkActor script.
                    val gait = RandomUtil.randomItem(arrayOf("run", "trot", "canter"))
                    script.add(AnimalGaitCommand(gait))
                    horse.runScript(script)
                }
            }
            "cow_figure_skate" -> cow.whenLoaded {
                // reset and prepareForScene come before the script is built. The skating step is
                // nested inside CowWander, so it runs as a step of the wander script rather than
                // on its own.
                cow.reset()
                cow.prepareForScene()
                val script = CowWander()
                val skating = CowIceSkating()
                skating.setFlags(1u)
                script.add(skating)
                cow.runScript(script)
            }
            "artist" -> grandpa.runGrandpaScript(GrandpaArtistScript(0))
            "bucket" -> grandpa.runGrandpaScript(GrandpaWellScript())
            "pair_figure_skate" -> playPairSkate(1u)
            "dragon" -> {
                dragon.setSkin("dragon")
                dragon.whenLoaded {
                    dragon.runScript(DragonFlyThrough())
                }
            }
            "guitar" -> {
                // GrandpaBenchScript serves four commands, told apart only by its constructor
                // number: 0 for "bench", 1 for "guitar", 2 for "balalayka" and 3 for "book". Each
                // is run with flags 1.
                val script = GrandpaBenchScript(1)
                script.setFlags(1u)
                grandpa.runGrandpaScript(script)
            }
            "snow_angels" -> playSnowAngels(1u)
            "test_cat" -> cat.whenLoaded {
                // The test_* cases each wait for one actor and run its test scene. Only the cat,
                // dog, grandma and grandpa are reset first.
                cat.reset()
                cat.runScript(CatTest())
            }
            "test_cow" -> cow.whenLoaded {
                cow.runScript(CowIdleScene())
            }
            "test_dog" -> dog.whenLoaded {
                dog.reset()
                dog.runScript(ResetDog())
            }
            "test_pig" -> pig.whenLoaded {
                pig.runScript(PigTest())
            }
            "ufo_alien" -> ufo.whenLoaded {
                ufo.runScript(AlienVisitActivity())
            }
            "tractor" -> tractor.whenLoaded {
                val script = TractorScript()
                script.setFlags(1u)
                tractor.runScript(script)
            }
            "test_grandma" -> grandma.whenLoaded {
                grandma.reset()
                grandma.runScript(GrandmaTestScene())
            }
            "test_grandpa" -> grandpa.whenLoaded {
                grandpa.reset()
                grandpa.runScript(GrandpaTestScene())
            }
            "pigeon" -> spawnBird(RandomUtil.randomElement(arrayOf("pigeon")))
            "scythe" -> grandpa.runGrandpaScript(GrandpaMowScene())
            "swings" -> playSwings(1u)
            "firefly" -> {
                // A new Butterfly of kind FIREFLY is created on every call. Repeated commands
                // therefore add more fireflies to the stage, and none is replaced.
                val firefly = Butterfly(butterflies, Butterfly.Kind.FIREFLY)
                stage.addChild(firefly)
                firefly.initFlight()
                firefly.runScriptWhenLoaded(ButterflyScript())
            }
            "grandma_cat_play" -> playGrandmaCatPlay(1u)
            "tamburin" -> {
                val script = GrandpaShaman()
                script.setFlags(1u)
                grandpa.runGrandpaScript(script)
            }
            "pig_ski" -> tractor.whenLoaded {
                // Waits for the tractor and then the pig, and resets the pig. The scene is driven
                // by the tractor's script in mode 4, not by a script on the pig.
                pig.whenLoaded {
                    pig.reset()
                    val script = TractorScript()
                    script.setFlags(1u)
                    script.setMode(4)
                    tractor.runScript(script)
                }
            }
            "ufo_cat" -> ufo.whenLoaded {
                cat.whenLoaded {
                    // Both actors are reset inside the innermost callback, so the reset happens
                    // only once both the UFO and the cat have loaded. The cat then starts on the
                    // yard at x 0, facing a random direction, and its wander script runs in UFO
                    // mode.
                    ufo.reset()
                    cat.reset()
                    cat.prepareForScene()
                    cat.setLevelId(map.getYard().getId())
                    cat.worldX = 0f
                    cat.direction = DirectionUtil.randomDirection()
                    val script = CatWanderScript()
                    script.setSubject(cat)
                    script.setUfoMode()
                    cat.runScript(script)
                }
            }
            "ufo_cow" -> ufo.whenLoaded {
                cow.whenLoaded {
                    ufo.reset()
                    cow.reset()
                    // Here the level is set before prepareForScene, while the cat and dog variants
                    // call prepareForScene first.
                    cow.setLevelId(map.getMeadow().getId())
                    cow.prepareForScene()
                    cow.direction = DirectionUtil.randomDirection()
                    val range = cow.getWalkRange()
                    // Expanding by the negative width narrows the walk range before a random x is
                    // drawn from it, which keeps the cow's start away from the range ends.
                    range.expand(-cow.width)
                    cow.worldX = RandomUtil.randomInRange(range)
                    val script = CowWander()
                    script.setSubject(cow)
                    // CowWander marked as abducted plays the cow's side of the UFO visit, in the
                    // same way setUfoMode does for the cat, dog and grandpa.
                    script.setAbducted(true)
                    cow.runScript(script)
                }
            }
            "ufo_dog" -> ufo.whenLoaded {
                dog.whenLoaded {
                    ufo.reset()
                    dog.reset()
                    dog.prepareForScene()
                    dog.setLevelId(map.getYard().getId())
                    dog.worldX = 0f
                    dog.direction = DirectionUtil.randomDirection()
                    val script = DogScript()
                    script.setSubject(dog)
                    script.setUfoMode()
                    dog.runScript(script)
                }
            }
            "patty_cake" -> playPattyCake(1u)
            "dragonfly" -> {
                val dragonfly = DragonflyActor(dragonflies)
                stage.addChild(dragonfly)
                dragonfly.runScriptWhenLoaded(DragonflyFlight())
            }
            "pullups" -> tree.swing().whenLoaded {
                val script = PullUpsScene()
                script.setFlags(1u)
                grandpa.runGrandpaScript(script)
            }
            "figure_skate" -> if (argument == "grandpa") {
                val script = GrandpaIceSkating()
                script.setFlags(1u)
                grandpa.runGrandpaScript(script)
            } else if (argument == "grandma") {
                val script = GrandmaFigureSkateScript()
                script.setFlags(1u)
                grandma.runGrandmaScript(script)
            }
            "sled_ride" -> playSledRide(VillageLevel.Spot.ROAD, 1u)
            "1" -> {
                // "1" and "2" print their own name through p and then start a scene with default
                // settings.
                p("1")
                playSledRide()
            }
            "2" -> {
                p("2")
                playGrandmaGift()
            }
            "axe" -> grandpa.runGrandpaScript(GrandpaWoodcutter())
            "bug" -> {
                val bug = BugActor(bugs)
                stage.addChild(bug)
                bug.runScriptWhenLoaded(BugScript())
            }
            "cat" -> {
                // Unlike most cases, the cat is neither awaited nor placed; it is reset and handed
                // back to its free-life behaviour.
                cat.reset()
                cat.runFreeLife()
            }
            "cow" -> cow.whenLoaded {
                cow.reset()
                // The cow is unpinned, set back to its default pose and put on the field at a
                // random x before any script is built.
                cow.setPinned(false)
                cow.resetPose()
                cow.setLevelId(map.getField().getId())
                cow.randomizeWorldX()
                // The target is the current x plus 200 to 400 in the facing direction. For
                // example, at worldX 500 with a sign of +1 the cow runs to somewhere between 700
                // and 900. The go command is inserted into CowWander so that the run comes from
                // that script.
                cow.direction = 2
                val script = CowWander()
                val goCommand = GoToXCommand(cow.worldX
                        + DirectionUtil.sign(cow.direction) * RandomUtil.randomFloat(200f, 400f))
                goCommand.setRun(true)
                script.insert(goCommand)
                cow.runScript(script)
            }
            "cup" -> grandpa.runGrandpaScript(GrandpaCupScript())
            "dog" -> {
                // As with "cat", the dog is reset and returned to its normal life without any load
                // wait.
                dog.reset()
                dog.runDogLife()
            }
            "ski" -> grandpa.runGrandpaScript(GrandpaSki())
            "butterfly" -> {
                // The kind is chosen at creation time: a moth when butterflies reports night, a
                // butterfly otherwise.
                val butterfly = Butterfly(butterflies,
                        if (butterflies.isNight()) Butterfly.Kind.MOTH else Butterfly.Kind.BUTTERFLY)
                stage.addChild(butterfly)
                butterfly.initFlight()
                butterfly.runScriptWhenLoaded(ButterflyScript())
            }
            "bone" -> dog.whenLoaded {
                dog.reset()
                dog.prepareForScene()
                dog.setLevelId(VillageLevel.Spot.ABOVE_ROAD)
                // The direction is 1 or 2 with equal chance.
                dog.direction = if (Random.nextBoolean()) 1 else 2
                // The dog starts 40 units from its home, on the side opposite its facing sign. For
                // example, with home x 300 and a sign of +1 it starts at 260, facing toward home.
                dog.worldX = dog.getHome().getX() - DirectionUtil.sign(dog.direction) * 40f
                val script = DogScript()
                val dig = DogTreasureDig()
                // One of four treasures is chosen, and DogTreasureDig runs as a step inside
                // DogScript.
                dig.setTreasure(RandomUtil.randomItem(arrayOf("bone", "dinoSkull", "helmet", "chest")))
                script.add(dig)
                dog.runScript(script)
            }
            "book" -> {
                val script = GrandpaBenchScript(3)
                script.setFlags(1u)
                grandpa.runGrandpaScript(script)
            }
            "cart" -> grandpa.whenLoaded {
                // Grandpa is reset as soon as he has loaded, before the horse is awaited.
                grandpa.reset()
                horse.whenLoaded {
                    horse.reset()
                    val script = HorseWalkActor()
                    val cartScript = HorseActorScript()
                    cartScript.setSubject(horse)
                    cartScript.attachCart()
                    cartScript.setFlags(1u)
                    // Grandpa's GrandpaWanderScript, in cart-following mode, is started from the
                    // block attached to cartScript through addThen, not directly from here.
                    script.addThen(cartScript) {
                        val grandpaScript = GrandpaWanderScript()
                        grandpaScript.followCart()
                        grandpa.runScript(grandpaScript)
                    }
                    horse.runScript(script)
                }
            }
            "clew" -> playClew(1u)
            "crow" -> spawnBird(RandomUtil.randomElement(arrayOf("crow", "magpie")))
            "duck" -> grandpa.runGrandpaScript(GrandpaDuckScript())
            "fish" -> grandpa.runGrandpaScript(
                    if (landscapeView.context.getSeasonState().getSeasonId() == "winter") GrandpaWinterFishing()
                    else GrandpaFishScript())
            "kite" -> grandpa.runGrandpaScript(GrandpaKiteScript())
            "milk" -> grandma.milkCow()
            "mona" -> grandma.whenLoaded {
                // Grandma's wander script queues a pose with flags 3. The artist script, with
                // number 1 and flags 2, is started from inside grandma's load callback without
                // waiting for grandpa.
                val grandmaScript = GrandmaWanderScript()
                grandmaScript.setSubject(grandma)
                val pose = GrandmaPoseScript()
                pose.setFlags(3u)
                grandmaScript.queue(pose)
                grandma.runScript(grandmaScript)
                val artist = GrandpaArtistScript(1)
                artist.setFlags(2u)
                grandpa.runGrandpaScript(artist)
            }
            "sled" -> {
                // The sled carries grandma or the pig, each with a 50% chance.
                val script = GrandpaSledPull(if (Random.nextFloat() < 0.5f) grandma else pig)
                script.setFlags(1u)
                grandpa.runGrandpaScript(script)
            }
            "swim" -> grandpa.runGrandpaScript(GrandpaSwimming())
            "tree" -> {
                val script = GrandpaTreeScript()
                script.setFlags(1u)
                grandpa.runGrandpaScript(script)
            }
            "yoga" -> {
                val script = GrandpaWorkout(2)
                script.setFlags(1u)
                grandpa.runGrandpaScript(script)
            }
            "cat_roof" -> playCatRoof(1u)
            "bench" -> {
                val script = GrandpaBenchScript(0)
                script.setFlags(1u)
                grandpa.runGrandpaScript(script)
            }
            "horse" -> horse.whenLoaded {
                horse.reset()
                horse.setLevelId(map.getField().getId())
                horse.setPinned(false)
                horse.randomizeWorldX()
                val script = HorseWalkActor()
                val goCommand = GoToXCommand(horse.worldX
                        + DirectionUtil.sign(horse.direction) * RandomUtil.randomFloat(200f, 400f))
                goCommand.setRun(true)
                script.insert(goCommand)
                horse.runScript(script)
            }
            "moroz" -> moroz.whenLoaded {
                val script = MorozRideThrough()
                // The ride is limited to the road and run with flags 1.
                script.setRoadOnly(true)
                script.setFlags(1u)
                moroz.runScript(script)
            }
            "mouse" -> {
                val mouse = MouseActor(mice)
                stage.addChild(mouse)
                // Each call creates a new mouse and starts its session at the spawn point the mice
                // group returns.
                mouse.runScriptWhenLoaded(MouseSession(mice.spawnPoint()))
            }
            "photo" -> playPhoto(1u)
            "santa" -> santa.whenLoaded {
                val script = SantaFlyThrough()
                // Double speed is turned on before the flags are set and the script starts.
                script.setDoubleSpeed(true)
                script.setFlags(1u)
                santa.runScript(script)
            }
            "spade" -> {
                val script = GrandpaSpadeScript()
                script.setFlags(1u)
                grandpa.runGrandpaScript(script)
            }
            "stork" -> storks.nest().whenLoaded {
                storks.nest().start()
                storks.baby().runScriptWhenLoaded(BabyStorkScript(storks))
                storks.adult().runScriptWhenLoaded(AdultStorkScript(storks))
            }
            "sugar" -> playSugar(1u)
            "turns" -> grandpa.runGrandpaScript(GrandpaWalkAroundHouse())
            "witch" -> witch.whenLoaded {
                witch.runScript(WitchFlyThrough())
            }
            "human_skin" -> if (argument == "grandpa") {
                // Either "grandpa" or "grandma" moves that human to its next skin; any other
                // argument does nothing.
                grandpa.nextSkin()
            } else if (argument == "grandma") {
                grandma.nextSkin()
            }
            "baba_yaga" -> babaYaga.whenLoaded {
                babaYaga.runScript(YagaFlyThrough())
            }
            "grandma" -> {
                // Both humans are reset and returned to their everyday routine without a load
                // wait.
                grandma.reset()
                grandma.runDailyLife()
            }
            "grandpa" -> {
                grandpa.reset()
                grandpa.runDailyRoutine()
            }
            "ufo_flight" -> ufo.whenLoaded {
                ufo.runScript(UfoFlight())
            }
            "balalayka" -> {
                val script = GrandpaBenchScript(2)
                script.setFlags(1u)
                grandpa.runGrandpaScript(script)
            }
            "snowball" -> playSnowball(1u)
            "mushroom" -> {
                val script = GrandpaMushrooms()
                // Flags 1 is set only when MpLogger.rd is true; otherwise the mushroom script runs
                // with its default flags.
                if (MpLogger.rd) {
                    script.setFlags(1u)
                }
                grandpa.runGrandpaScript(script)
            }
            "dog_play" -> playDogPlay(1u)
            "stork_baby" -> storks.baby().runScriptWhenLoaded(StorkBaby(true))
            "ufo_grandpa" -> ufo.whenLoaded {
                grandpa.whenLoaded {
                    ufo.reset()
                    grandpa.reset()
                    grandpa.prepareForScene()
                    // Grandpa starts at route point 0 and faces a random direction; his wander
                    // script runs in UFO mode.
                    grandpa.setWorldPositionXZ(routePoints.getPoint(0).copy())
                    grandpa.direction = DirectionUtil.randomDirection()
                    val script = GrandpaWanderScript()
                    script.setSubject(grandpa)
                    script.setUfoMode()
                    grandpa.runScript(script)
                }
            }
            "cat_boots" -> playCatInBoots(1u)
            "cat_fight" -> catFight(1u)
            "workout" -> {
                // Random.nextInt(3) picks a workout variant of 0, 1 or 2. The "yoga" command
                // always passes 2.
                val script = GrandpaWorkout(Random.nextInt(3))
                script.setFlags(1u)
                grandpa.runGrandpaScript(script)
            }
            "pig_chase" -> grandpa.runGrandpaScript(GrandpaChaseScript())
            "sausage" -> playSausage(1u)
            "grandma_yoga" -> {
                val script = GrandmaYogaScript()
                script.setFlags(1u)
                grandma.runGrandmaScript(script)
            }
            "test_horse" -> horse.whenLoaded {
                horse.runScript(HorseEntrance())
            }
            else -> return false
        }
        return true
    }

    /**
     * The bird is added to the stage only after it loads. Bugs, butterflies and mice, by contrast,
     * are added first and wait for their scripts to load.
     */
    private fun spawnBird(name: String) {
        birds.createBird(name).whenLoaded { bird ->
            bird.prepareForScene()
            stage.addChild(bird)
            bird.runScript(BirdFlySession())
        }
    }

    /**
     * The cat is reset at once and is not awaited. Only the go step receives the flags; the wander
     * script keeps its defaults. runScriptWhenLoaded then defers the start until the cat is ready.
     */
    private fun playCatInBoots(flags: UInt) {
        cat.reset()
        val script = CatWanderScript(cat)
        val goScript = GoTargetAnimalScript(CatInBoots.Target(DirectionUtil.randomDirection()))
        goScript.setFlags(flags)
        script.add(goScript)
        cat.runScriptWhenLoaded(script)
    }

    /**
     * Both cats are awaited and reset, but only the first one is placed and given a script in
     * fight mode.
     */
    private fun catFight(flags: UInt) {
        cat.whenLoaded {
            secondCat.whenLoaded {
                cat.reset()
                secondCat.reset()
                cat.prepareForScene()
                // When MpLogger.rd is true, the cat starts on the bench at x 0; otherwise it
                // starts above the road at x 400. Either way it faces direction 2.
                cat.setLevelId(if (MpLogger.rd) VillageLevel.Spot.BENCH else VillageLevel.Spot.ABOVE_ROAD)
                cat.direction = 2
                if (MpLogger.rd) {
                    cat.worldX = 0f
                } else {
                    cat.worldX = 400f
                }
                val script = CatWanderScript(cat)
                script.setFightMode()
                cat.runScript(script)
            }
        }
    }

    /**
     * Both grandma and the cat must be loaded, but only grandma is reset before she starts the
     * clew game with the given flags.
     */
    private fun playClew(flags: UInt) {
        grandma.whenLoaded {
            cat.whenLoaded {
                grandma.reset()
                grandma.startClewGame(flags)
            }
        }
    }

    /**
     * Grandma holds the interaction key through reserve and setInteraction before any command
     * starts. Unlike the dog helpers, this helper compares flags with 1u exactly, so a value such
     * as 3u takes the else branch.
     */
    private fun playGrandmaCatPlay(flags: UInt) {
        grandma.whenLoaded {
            cat.whenLoaded {
                grandma.reset()
                cat.reset()
                val interaction = CatPlayInteraction(grandma, cat)
                grandma.reserve(interaction.getKey())
                grandma.setInteraction(interaction)
                // Grandma sets out first, so the cat's part finds her going to the play.
                val grandmaCommand = GoTargetHumanCommand(interaction.GrandmaPart())
                grandmaCommand.setInteractionKey(interaction.getKey())
                grandmaCommand.setFlags(flags)
                grandma.runGrandmaScript(grandmaCommand)
                // With flags exactly 1, both actors are prepared for the scene, and the cat gets a
                // wander script whose only added step is its own part of the interaction.
                if (flags == 1u) {
                    grandma.prepareForScene()
                    grandma.resetPose()
                    cat.prepareForScene()
                    val catScript = CatWanderScript()
                    catScript.setInteractionKey(interaction.getKey())
                    catScript.setFlags(flags)
                    val command = InteractionCommand(interaction.CatPart())
                    command.setFlags(flags)
                    catScript.add(command)
                    cat.runScript(catScript)
                } else if (!cat.isFreeFor("cat_play_grandma")) {
                    // The cat is busy: cancel what it does and send it back to the tree
                    cat.script?.cancel()
                    cat.release()
                    cat.direction = 2
                    cat.setLevelId(VillageLevel.Spot.TREE)
                    cat.runScript(CatWanderScript(cat))
                    // check throws IllegalStateException with this message if the cat is still not
                    // free after being released and re-scripted. When flags is not 1 and the cat
                    // is already free, the cat is given no script here.
                    check(cat.isFreeFor("cat_play_grandma")) { "cat is not allowed to play" }
                }
            }
        }
    }

    /**
     * spawnGift must come first. It disposes of any older gifts and registers a new one, and
     * checkNotNull throws IllegalStateException if no gift for "grandma" is then found.
     */
    private fun playGrandmaGift() {
        spawnGift(grandma)
        val script = GrandmaWanderScript()
        val gift = checkNotNull(giftRegistry.findGiftFor("grandma"))
        script.setSubject(grandma)
        val task = GiftUnwrapping.GrandmaTask(grandma, gift)
        script.add(GoTargetHumanCommand(task))
        // runFromRoad waits for grandma to load and places her above the road before the
        // unwrapping task starts.
        runFromRoad(grandma, script)
    }

    /**
     * The cat is not reset here. The flags go to both the wander script and the roof go step, and
     * the start waits for the cat to load.
     */
    private fun playCatRoof(flags: UInt) {
        val script = CatWanderScript(cat)
        script.setFlags(flags)
        val goScript = GoTargetAnimalScript(CatRoof.Target(arena))
        goScript.setFlags(flags)
        script.add(goScript)
        cat.runScriptWhenLoaded(script)
    }

    /**
     * Both actors are awaited and reset. The dog is put above the road, and only grandpa is
     * reserved under "dog_eats_sausage" before the split on the flags' low bit.
     */
    private fun playSausage(flags: UInt) {
        grandpa.whenLoaded {
            dog.whenLoaded {
                grandpa.reset()
                dog.reset()
                dog.setLevelId(VillageLevel.Spot.ABOVE_ROAD)
                val interaction: InteractionDogScript = DogSausageInteraction(grandpa, dog)
                interaction.prepare()
                grandpa.reserve("dog_eats_sausage")
                grandpa.setInteraction(interaction)
                // The low bit picks the branch. For example, 1u and 3u give a non-zero result and
                // the dog joins at once, while 0u and 2u take the else branch.
                if ((flags and 1u) != 0u) {
                    // The dog joins the interaction right away
                    dog.setPose(AnimalPose.STAND)
                    dog.reserve("dog_eats_sausage")
                    dog.prepareForScene()
                    val dogScript = DogScript()
                    dogScript.add(InteractionCommand(interaction.DogPart()))
                    // This one-shot script runs after the dog's part of the interaction. Its check
                    // throws IllegalStateException if the dog is not free for the key by then. The
                    // block attached by addThen releases the dog's reservation.
                    dogScript.addThen(object : Script() {
                        override fun doStart() {
                            check(dog.isFreeFor("dog_eats_sausage"))
                            finish()
                        }
                    }) {
                        dog.release()
                    }
                    dog.runScript(dogScript)
                } else {
                    dog.setPose(AnimalPose.STAND)
                    // In the else branch the dog faces away from the direction the interaction
                    // gives and stands on the interaction's level. It runs a plain DogScript, and
                    // its finish check requires it to be free for the key.
                    dog.direction = DirectionUtil.opposite(interaction.getDogDirection())
                    dog.setLevelId(interaction.getDogLevel())
                    val dogScript = DogScript(dog)
                    dogScript.setOnFinish {
                        check(dog.isFreeFor("dog_eats_sausage"))
                    }
                    dog.runScript(dogScript)
                }
                val grandpaScript = GrandpaWanderScript()
                grandpaScript.setSubject(grandpa)
                val grandpaCommand = GoTargetHumanCommand(interaction.GrandpaPart())
                grandpaCommand.setFlags(flags)
                grandpaScript.add(grandpaCommand)
                // The block passed with grandpa's script releases grandpa's reservation, which was
                // taken above under the same key.
                grandpa.runScript(grandpaScript) {
                    grandpa.release()
                }
            }
        }
    }

    /**
     * Follows the sausage helper, with the key "play_dog_stick". When MpLogger.rd is true, the
     * stick game is cut to one round.
     */
    private fun playDogPlay(flags: UInt) {
        grandpa.whenLoaded {
            dog.whenLoaded {
                grandpa.reset()
                dog.reset()
                val level = VillageLevel.Spot.ABOVE_ROAD
                dog.setLevelId(level)
                val interaction = DogStickInteraction(grandpa, dog)
                interaction.prepare()
                if (MpLogger.rd) {
                    interaction.setRounds(1)
                }
                grandpa.reserve("play_dog_stick")
                grandpa.setInteraction(interaction)
                // This facing applies to the joined branch. The else branch overrides it below.
                dog.direction = DirectionUtil.opposite(interaction.getDogDirection())
                if ((flags and 1u) != 0u) {
                    dog.reserve("play_dog_stick")
                    dog.prepareForScene()
                    val dogScript = DogScript()
                    dogScript.setFlags(flags)
                    dogScript.add(InteractionCommand(interaction.DogPart()))
                    dogScript.addThen(object : Script() {
                        override fun doStart() {
                            check(dog.isFreeFor("play_dog_stick"))
                            finish()
                        }
                    }) {
                        dog.release()
                    }
                    dog.runScript(dogScript)
                } else {
                    dog.setLevelId(level)
                    dog.direction = interaction.getDogDirection()
                    // The dog sits 200 units beyond the interaction's dog x, in the interaction's
                    // direction. For example, with a dog x of 500 and a sign of +1 it sits at 700,
                    // facing that same direction.
                    dog.worldX = interaction.getDogX() + DirectionUtil.sign(interaction.getDogDirection()) * 200f
                    val dogScript = DogScript(dog)
                    dogScript.setInitialPose(AnimalPose.SIT)
                    dogScript.setOnFinish {
                        check(dog.isFreeFor("play_dog_stick"))
                    }
                    dog.runScript(dogScript)
                }
                // begin is called only after the dog's script has started, in either branch, and
                // before grandpa's part is created.
                interaction.begin()
                val grandpaScript = GrandpaWanderScript()
                grandpaScript.setSubject(grandpa)
                val grandpaCommand = GoTargetHumanCommand(interaction.GrandpaPart())
                grandpaCommand.setFlags(flags)
                grandpaScript.add(grandpaCommand)
                grandpa.runScript(grandpaScript) {
                    grandpa.release()
                }
            }
        }
    }

    /**
     * Reuses the sausage flow with DogSugarInteraction, including the same "dog_eats_sausage"
     * reservation key. Here the dog is prepared for the scene before it is reserved.
     */
    private fun playSugar(flags: UInt) {
        grandpa.whenLoaded {
            dog.whenLoaded {
                grandpa.reset()
                dog.reset()
                dog.setLevelId(VillageLevel.Spot.ABOVE_ROAD)
                val interaction: InteractionDogScript = DogSugarInteraction(grandpa, dog)
                interaction.prepare()
                grandpa.reserve("dog_eats_sausage")
                grandpa.setInteraction(interaction)
                dog.direction = DirectionUtil.opposite(interaction.getDogDirection())
                if ((flags and 1u) != 0u) {
                    dog.prepareForScene()
                    dog.reserve("dog_eats_sausage")
                    val dogScript = DogScript()
                    dogScript.add(InteractionCommand(interaction.DogPart()))
                    dogScript.addThen(object : Script() {
                        override fun doStart() {
                            check(dog.isFreeFor("dog_eats_sausage"))
                            finish()
                        }
                    }) {
                        dog.release()
                    }
                    dog.runScript(dogScript)
                } else {
                    // Without the low bit, the dog is neither reserved nor prepared. It runs a
                    // plain DogScript, and its finish check requires it to be free for the key.
                    val dogScript = DogScript(dog)
                    dogScript.setOnFinish {
                        check(dog.isFreeFor("dog_eats_sausage"))
                    }
                    dog.runScript(dogScript)
                }
                val grandpaScript = GrandpaWanderScript()
                grandpaScript.setSubject(grandpa)
                val grandpaCommand = GoTargetHumanCommand(interaction.GrandpaPart())
                grandpaCommand.setFlags(flags)
                grandpaScript.add(grandpaCommand)
                grandpa.runScript(grandpaScript) {
                    grandpa.release()
                }
            }
        }
    }

    /**
     * Waits for the actor, then sets a fixed start: above the road at x 200, in the default pose,
     * facing direction 1. The script start is deferred again through runScriptWhenLoaded.
     */
    private fun runFromRoad(actor: ArenaActor, script: ArenaScript) {
        actor.whenLoaded {
            actor.prepareForScene()
            actor.worldX = 200f
            actor.resetPose()
            actor.direction = 1
            actor.setLevelId(VillageLevel.Spot.ABOVE_ROAD)
            actor.runScriptWhenLoaded(script)
        }
    }

    /**
     * Disposing of existing gifts first leaves this new gift as the one the registry was last
     * given. The gift starts above the road at x 0, facing direction 1, waiting to be unwrapped.
     */
    private fun spawnGift(receiver: ArenaActor) {
        giftRegistry.disposeGifts()
        val gift = Gift(arena)
        gift.setState(Gift.GiftState.WAITING_FOR_UNWRAP)
        gift.worldX = 0f
        gift.setLevelId(VillageLevel.Spot.ABOVE_ROAD)
        gift.direction = 1
        gift.setIndex(giftRegistry.giftVariantOf(receiver))
        // giftVariantOf returns -1 when there is no variant for the receiver, and index 0 is then
        // used instead.
        if (gift.getIndex() == -1) {
            gift.setIndex(0)
        }
        // Visibility and the idle animation are set only once the gift has loaded.
        gift.whenLoaded {
            val loadedGift = it as Gift
            loadedGift.isVisible = true
            loadedGift.playAnimation("idle")
        }
        // The gift is registered right away, not in the load callback. playGrandmaGift looks it up
        // immediately after this returns.
        giftRegistry.addGift(gift)
    }

    /**
     * Public so that it can be called from outside onCommand, with flags 0 by default. Both parts
     * share the interaction key and wait for their partner. Grandma runs her command directly
     * through runGrandmaScript, while grandpa's command is added to a wander script.
     */
    fun playPhoto(flags: UInt = 0u) {
        grandpa.whenLoaded {
            grandma.whenLoaded {
                grandpa.reset()
                grandma.reset()
                val interaction = PhotoInteraction(grandpa, grandma)
                interaction.setUp()
                grandpa.reserve(interaction.getKey())
                grandpa.setInteraction(interaction)
                val grandmaCommand = GoTargetHumanCommand(interaction.GrandmaPart())
                grandmaCommand.setInteractionKey(interaction.getKey())
                grandmaCommand.setFlags(flags)
                grandmaCommand.setWaitForPartner(true)
                grandma.runGrandmaScript(grandmaCommand)
                val grandpaScript = GrandpaWanderScript()
                grandpaScript.setSubject(grandpa)
                val grandpaCommand = GoTargetHumanCommand(interaction.GrandpaPart())
                grandpaCommand.setInteractionKey(interaction.getKey())
                grandpaCommand.setFlags(flags)
                grandpaCommand.setWaitForPartner(true)
                grandpaScript.add(grandpaCommand)
                grandpa.runScript(grandpaScript)
            }
        }
    }

    /**
     * Waits only for grandma, yet resets both humans. Grandpa runs the whole sled sequence, on
     * levelId, which defaults to LevelId.none(), and with the given flags.
     */
    fun playSledRide(levelId: ArenaLevel.LevelId = ArenaLevel.LevelId.none(), flags: UInt = 0u) {
        grandma.whenLoaded {
            grandpa.reset()
            grandma.reset()
            val script = SledSequenceScript()
            script.setTrackLevel(levelId)
            script.setFlags(flags)
            grandpa.runGrandpaScript(script)
        }
    }

    /**
     * Additionally waits for grandpa's companion actor before either human. Neither part is set to
     * wait for its partner, unlike photo, snowball, swings and patty cake.
     */
    fun playSnowAngels(flags: UInt = 0u) {
        grandpa.companionActor().whenLoaded {
            grandpa.whenLoaded {
                grandma.whenLoaded {
                    grandpa.reset()
                    grandma.reset()
                    val interaction = SnowAngelsInteraction(grandpa, grandma)
                    interaction.setUp()
                    grandpa.reserve(interaction.getKey())
                    grandpa.setInteraction(interaction)
                    val grandmaCommand = GoTargetHumanCommand(interaction.GrandmaPart())
                    grandmaCommand.setInteractionKey(interaction.getKey())
                    grandmaCommand.setFlags(flags)
                    grandma.runGrandmaScript(grandmaCommand)
                    val grandpaScript = GrandpaWanderScript()
                    grandpaScript.setSubject(grandpa)
                    val grandpaCommand = GoTargetHumanCommand(interaction.GrandpaPart())
                    grandpaCommand.setInteractionKey(interaction.getKey())
                    grandpaCommand.setFlags(flags)
                    grandpaScript.add(grandpaCommand)
                    grandpa.runScript(grandpaScript)
                }
            }
        }
    }

    /**
     * Follows the same order as playPhoto with SnowballInteraction: both commands carry the key
     * and the flags and wait for their partner.
     */
    fun playSnowball(flags: UInt = 0u) {
        grandpa.whenLoaded {
            grandma.whenLoaded {
                grandpa.reset()
                grandma.reset()
                val interaction = SnowballInteraction(grandpa, grandma)
                interaction.setUp()
                grandpa.reserve(interaction.getKey())
                grandpa.setInteraction(interaction)
                val grandmaCommand = GoTargetHumanCommand(interaction.GrandmaPart())
                grandmaCommand.setInteractionKey(interaction.getKey())
                grandmaCommand.setFlags(flags)
                grandmaCommand.setWaitForPartner(true)
                grandma.runGrandmaScript(grandmaCommand)
                val grandpaScript = GrandpaWanderScript()
                grandpaScript.setSubject(grandpa)
                val grandpaCommand = GoTargetHumanCommand(interaction.GrandpaPart())
                grandpaCommand.setInteractionKey(interaction.getKey())
                grandpaCommand.setFlags(flags)
                grandpaCommand.setWaitForPartner(true)
                grandpaScript.add(grandpaCommand)
                grandpa.runScript(grandpaScript)
            }
        }
    }

    /**
     * Waits for the tree's swing before either human. Grandma's command is added to her own wander
     * script, while grandpa's is put in with queue instead of add.
     */
    fun playSwings(flags: UInt = 0u) {
        tree.swing().whenLoaded {
            grandpa.whenLoaded {
                grandma.whenLoaded {
                    grandpa.reset()
                    grandma.reset()
                    val interaction = SwingsInteraction(grandpa, grandma)
                    grandpa.reserve(interaction.getKey())
                    grandpa.setInteraction(interaction)
                    val grandmaScript = GrandmaWanderScript()
                    grandmaScript.setSubject(grandma)
                    val grandmaCommand = GoTargetHumanCommand(interaction.GrandmaPart())
                    grandmaCommand.setInteractionKey(interaction.getKey())
                    grandmaCommand.setFlags(flags)
                    grandmaCommand.setWaitForPartner(true)
                    grandmaScript.add(grandmaCommand)
                    grandma.runScript(grandmaScript)
                    val grandpaScript = GrandpaWanderScript()
                    grandpaScript.setSubject(grandpa)
                    val grandpaCommand = GoTargetHumanCommand(interaction.GrandpaPart())
                    grandpaCommand.setInteractionKey(interaction.getKey())
                    grandpaCommand.setFlags(flags)
                    grandpaCommand.setWaitForPartner(true)
                    grandpaScript.queue(grandpaCommand)
                    grandpa.runScript(grandpaScript)
                }
            }
        }
    }

    /**
     * Unlike the other pair helpers, grandma also reserves the interaction key. When the low bit
     * of flags is clear, her script is given a delay of 3000 before it starts.
     */
    fun playPairSkate(flags: UInt = 0u) {
        grandpa.whenLoaded {
            grandma.whenLoaded {
                grandpa.reset()
                grandma.reset()
                val interaction = PairIceSkatingInteraction(grandpa, grandma)
                grandpa.reserve(interaction.getKey())
                grandpa.setInteraction(interaction)
                grandma.reserve(interaction.getKey())
                val grandmaScript = GrandmaWanderScript()
                grandmaScript.setSubject(grandma)
                if ((flags and 1u) == 0u) {
                    grandmaScript.setDelay(3000L)
                }
                val grandmaCommand = GoTargetHumanCommand(interaction.GrandmaPart())
                grandmaCommand.setInteractionKey(interaction.getKey())
                grandmaCommand.setFlags(flags)
                grandmaScript.add(grandmaCommand)
                grandma.runScript(grandmaScript)
                // The outfits are changed after grandma's script has started and before grandpa's
                // script is built.
                grandpa.setOutfit("sport2")
                grandma.setOutfit("skater")
                val grandpaScript = GrandpaWanderScript()
                grandpaScript.setSubject(grandpa)
                val grandpaCommand = GoTargetHumanCommand(interaction.GrandpaPart())
                grandpaCommand.setInteractionKey(interaction.getKey())
                grandpaCommand.setFlags(flags)
                grandpaScript.add(grandpaCommand)
                grandpa.runScript(grandpaScript)
            }
        }
    }

    /**
     * Follows the same order as playPhoto with PattyCakeInteraction. Grandpa's command is put in
     * with queue, as in playSwings.
     */
    fun playPattyCake(flags: UInt = 0u) {
        grandpa.whenLoaded {
            grandma.whenLoaded {
                grandpa.reset()
                grandma.reset()
                val interaction = PattyCakeInteraction(grandpa, grandma)
                interaction.setUp()
                grandpa.reserve(interaction.getKey())
                grandpa.setInteraction(interaction)
                val grandmaCommand = GoTargetHumanCommand(interaction.GrandmaPart())
                grandmaCommand.setInteractionKey(interaction.getKey())
                grandmaCommand.setFlags(flags)
                grandmaCommand.setWaitForPartner(true)
                grandma.runGrandmaScript(grandmaCommand)
                val grandpaScript = GrandpaWanderScript()
                grandpaScript.setSubject(grandpa)
                val grandpaCommand = GoTargetHumanCommand(interaction.GrandpaPart())
                grandpaCommand.setInteractionKey(interaction.getKey())
                grandpaCommand.setFlags(flags)
                grandpaCommand.setWaitForPartner(true)
                grandpaScript.queue(grandpaCommand)
                grandpa.runScript(grandpaScript)
            }
        }
    }
}
