/*
 * Spawns mice into the village arena on a random countdown. doAttach schedules the first
 * countdown, may place one mouse at once, and hooks tick into the renderer ticker; doDetach
 * unhooks it. Each tick subtracts the elapsed time, and when the countdown reaches zero it
 * reschedules and starts a new Mouse on a MouseSession from spawnPoint. A countdown of 0 means
 * nothing is scheduled, so in test or preview mode no mouse ever spawns.
 */
package yo.nativeland.village.mouse

import kotlin.random.Random
import rs.core.DirectionUtil
import rs.core.RsSystem
import rs.core.random.RandomUtil
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.nativeland.village.VillageLandscape
import yo.nativeland.village.map.VillageMap

class MouseSpawner: LandscapePart() {
    private var spawnCountdown: Long = 0

    override fun doDetach() {
        renderer.ticker.onTick.remove(::tick)
    }


    val arena: ArenaActorState
        get() {
            val landscape = this.landscape as VillageLandscape
            return landscape.arena
        }
    val spawnChance: Float
        get() = 0.01f

    val levelMap: VillageMap
        get() {
            return this.arena.getVillageMap() as VillageMap
        }

    val spawnX: Float
        get() {
            return this.levelMap.anchor.x + RandomUtil.range(-10f, 50f)
        }

    /**
     * With spawnChance 0.01 the countdown is random × 50 × 60000 / timeSpeed ms. At timeSpeed 1
     * and random 0.5 that is 1,500,000 ms.
     */
    private fun scheduleNextSpawn() {
        // Up to half of the average spawn interval
        spawnCountdown = (Random.nextFloat() * 0.5f / spawnChance * 60000L / RsSystem.timeSpeed).toLong()
    }

    private fun tick(deltaMs: Long) {
        val countdown: Long = this.spawnCountdown
        if (countdown != 0L) {
            this.spawnCountdown = countdown - deltaMs
            if (spawnCountdown <= 0) {
                spawnCountdown = 0
                scheduleNextSpawn()
                val actor = Mouse(this)
                val session = MouseSession(spawnPoint())
                actor.runScript(session)
            }
        }
    }

    /**
     * Starts half of the mice at an arena Edge and half at an ENTER MouseHole, placed at the depth
     * of the arena point under spawnX. An obstacle that allows any direction gets a random facing;
     * any other faces opposite its directionSign.
     */
    fun spawnPoint(): ArenaObstacle {
        val x = spawnX
        val start = RandomUtil.pickWeighted(0.5f to ArenaObstacle.Edge(), 0.5f to MouseHole(MouseHole.HoleDirection.ENTER, this.arena.pointAt(x).z)) as ArenaObstacle
        val direction = if (start.isAnyDirection) DirectionUtil.randomDirection() else DirectionUtil.fromSign(-start.directionSign)
        start.direction = direction
        start.x = x
        return start
    }

    override fun doAttach() {
        if (!RsSystem.isTestMode && !RsSystem.isPreviewMode) {
            scheduleNextSpawn()
            // A 1% chance that a mouse is already present on attach. It skips spawnPoint and
            // takes its depth from the mouse's own point.
            if (Random.nextFloat() < spawnChance) {
                val mouse: Mouse = Mouse(this)
                val start: ArenaObstacle = ArenaObstacle()
                start.direction = DirectionUtil.randomDirection()
                start.x = spawnX
                start.z = mouse.worldPosition.z
                mouse.runScript(MouseSession(start))
            }
        }
        renderer.ticker.onTick.add(::tick)
    }

    companion object
}
