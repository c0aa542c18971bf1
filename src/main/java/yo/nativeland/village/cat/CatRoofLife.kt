/*
 * Runs the cat's roof scene. onStart puts the cat on the roof in the roof skin, picks 0 to 2 idles
 * and one of three endings, and queues the start animation. onThink queues those idles, the turn
 * and the chosen ending. Each ending puts the cat back on the ground, at the backyard or the bench
 * spot, and an end command is queued after it. onStop finishes the activity and clears the pseudo
 * Z, however the script ends. RoofLifeFactory places the play at the backyard spot and creates a
 * new script each time.
 */
package yo.nativeland.village.cat

import kotlin.random.Random
import rs.core.MpLogger
import rs.core.random.RandomPicker
import rs.core.util.StringArrayUtil
import rs.lib.mp.math.Vector2
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaActorEndCommand
import yo.lib.mp.gl.landscape.arena.ArenaPlayScript
import yo.lib.mp.gl.landscape.arena.command.PlayCommand
import yo.lib.mp.gl.landscape.context.Country
import yo.nativeland.village.VillageArena
import yo.nativeland.village.animal.AnimalLeave
import yo.nativeland.village.commands.WalkToCommand
import yo.nativeland.village.map.VillageLevel

class CatRoofLife : CatScript("CatRoofLife") {
    private var roofIdleCount = 0
    private var fallType = FallType.BACKYARD_FALL

    private enum class FallType {
        CHIMNEY_FALL,
        BACKYARD_FALL,
        BENCH_FALL
    }

    /**
     * Russia keeps the plain name and every other country gets the "_inter" suffix, so
     * "scene/on_roof/start" becomes "scene/on_roof/start_inter". The chimney_fall, chimney_black,
     * fail_idle and fall names are queued without this call.
     */
    private fun localizeName(name: String): String {
        if (renderContext.context.getLocaleInfo().getCountry() == Country.RUSSIA) return name
        return name + "_inter"
    }

    /**
     * Uses the first coordinate of village map item 2, shifted by -95. RoofLifeFactory computes
     * the same value for its start X, so the two must change together.
     */
    private fun getStartX(): Float {
        return villageArena.getVillageMap().getItem(2).getShape().getCoords()[0]+ -95f
    }

    override fun onThink() {
        // roofIdleCount is 0, 1 or 2, so up to two random idles come before the turn.
        for (i in 0 until roofIdleCount) {
            addPlay(localizeName(RandomPicker.pick(idleAnimations)))
        }
        addPlay(localizeName("scene/on_roof/turn_sit"))
        // Commands and callbacks run in the order they are queued, so each callback below acts
        // only after the plays queued before it have finished.
        when (fallType) {
            FallType.BACKYARD_FALL -> {
                addPlay(localizeName("scene/on_roof/down"))
                // Once the climb down has played, the cat is set on the ground at the backyard
                // spot, at the start X, facing a random direction (1 or 2).
                enqueueCallback {
                    cat.playAnimation("idle/default")
                    cat.setSpot(VillageLevel.Spot.BACKYARD)
                    cat.setWorldX(getStartX())
                    cat.setWorldZ(villageArena.getLevelPoints().getBackyard().getZ())
                    cat.setDirection(if (Random.nextBoolean()) 1 else 2)
                }
            }
            FallType.CHIMNEY_FALL -> {
                addPlay(localizeName("scene/on_roof/down_chimney"))
                addPlay("scene/on_roof/chimney_fall")
                addWait(1000)
                // The cat is moved to the start X at bench depth before chimney_black plays. After
                // that it is moved 350 to the right, faces direction 2 and gets an exit script
                // that takes it off screen.
                enqueueCallback {
                    cat.setWorldX(getStartX())
                    cat.setWorldZ(villageArena.getLevelPoints().getBench().getZ())
                }
                addCommand(PlayCommand("scene/on_roof/chimney_black"))
                enqueueCallback {
                    cat.setSpot(VillageLevel.Spot.BENCH)
                    cat.setWorldX(cat.getWorldX()+ 350)
                    cat.setDirection(2)
                    cat.playAnimation("idle/default")
                    addScript(AnimalLeave.ExitOffscreenScript())
                }
            }
            FallType.BENCH_FALL -> {
                val bench = zoneParams().getItem(34).getShape().getCoords()[1]
                addCommand(
                    object : PlayCommand(localizeName("scene/on_roof/fail")) {
                        override fun start() {
                            super.start()
                            enqueueCallbackLater {
                                val first = getScript2().getArenaActor().getTrackEntries()[0] ?: error("Required value was null.")
                                // current frame of the track at 30 frames per second
                                val frame = (first.trackTime * 30).toInt()
                                if (frame > 20) {
                                    cat.setPseudoZ(1219f)
                                }
                            }
                        }
                    }
                )
                // nextInt(1, 5) excludes its upper bound, so the cat hangs for 1 to 4 fail_idle
                // plays before it falls.
                val idleCount = Random.nextInt(1, 5)
                for (i in 0 until idleCount) {
                    addPlay("scene/on_roof/fail_idle")
                }
                // Clears the pseudo Z that the fail callback may have set, before the fall plays.
                enqueueCallback {
                    cat.setPseudoZ(Float.NaN)
                }
                addPlay("scene/on_roof/fall")
                // After the fall the cat stands at x 15 at the bench spot, facing direction 2,
                // with walk type "walk". It then walks to the start point shifted 100 to the
                // right.
                enqueueCallback {
                    cat.playAnimation("idle/default")
                    cat.setSpot(VillageLevel.Spot.BENCH)
                    cat.setWorldX(15f)
                    cat.setWorldZ(villageArena.getLevelPoints().getBench().getZ())
                    cat.setDirection(2)
                    cat.getSlotNames()[0] = ""
                    cat.setWalkType("walk")
                    addCommand(WalkToCommand(getStartPoint().plus(Vector2(100f, 0f))))
                }
            }
        }
        addCommand(ArenaActorEndCommand())
    }

    override fun onStop() {
        cat.finishActivity()
        cat.setPseudoZ(Float.NaN)
    }

    override fun onStart() {
        // nextInt(3) gives 0, 1 or 2.
        roofIdleCount = Random.nextInt(3)
        cat.setSkinVariant("cat_roof")
        fallType = RandomPicker.pick(arrayOf(
            FallType.CHIMNEY_FALL,
            FallType.BACKYARD_FALL,
            FallType.BENCH_FALL
        ))
        // With the MpLogger.rd flag set, the random choices are replaced by one idle and the
        // chimney fall.
        if (MpLogger.rd) {
            roofIdleCount = 1
            fallType = FallType.CHIMNEY_FALL
        }


        if (!cat.hasTurnAnimations()) {
            cat.show()
        }
        cat.setDirection(2)
        // The cat starts 15 to the right of the start X at bench depth, facing direction 2, with
        // pseudo Z 1221. onStop or the ending callbacks clear that value.
        cat.setWorldPositionXZ(Vector2(getStartX()+ 15f, villageArena.getLevelPoints().getBench().getZ()))
        cat.setPseudoZ(1221f)

        addPlay(localizeName("scene/on_roof/start"))
    }

    /**
     * The start X repeats the getStartX formula, and the direction does not switch.
     */
    class RoofLifeFactory(arena: VillageArena) : ArenaPlayScript() {
        init {
            setSpot(VillageLevel.Spot.BACKYARD)
            setStartX(arena.getVillageMap().getItem(2).getShape().getCoords()[0] + -95f)
            setDirectionSwitch(false)
        }

        override fun createScript(): ScriptRunnable {
            return CatRoofLife()
        }
    }

    companion object {
        /**
         * The numbered roof idle names that onThink picks from, one at random for each idle.
         */
        private val idleAnimations = StringArrayUtil.createNumbered("scene/on_roof/idle_a", 2, 1)
    }
}
