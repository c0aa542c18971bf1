package yo.nativeland.village.cat

import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.ScriptFactory
import yo.nativeland.village.VillageArena
import yo.nativeland.village.animal.Animal

/** The names the cat targets use for the cat scripts they start. */
typealias CatIdleScript = CatChill
typealias CatMilkBowlScript = CatDrinkMilk
typealias CatGrandmaBenchScript = GrandmaPetCat
typealias CatTreeScript = FishingCat

/** The village's name for the cat's roof scene target. */
object CatRoof {
    @Suppress("FunctionName")
    fun Target(arena: VillageArena): ArenaObstacle = CatRoofLife.RoofLifeFactory(arena).asTarget()
}

/**
 * A scene factory as the walk target GoTargetAnimalScript takes: the cat walks to the factory's
 * start x on its spot (or area) level, facing its direction, and the target starts its script.
 */
internal fun ScriptFactory.asTarget(): ArenaObstacle {
    val factory = this
    val level = (spot ?: area) as? ArenaLevel.LevelId ?: ArenaLevel.LevelId.getUndefined()
    return object : ArenaObstacle(startX, level) {
        init {
            direction = factory.direction
        }

        /** A scene started right at its target (flag 1) has its animal put there. */
        override fun attach(actor: ArenaActor) {
            super.attach(actor)
            if (actor !is Animal || level == ArenaLevel.LevelId.getUndefined()) return
            actor.addToArena()
            actor.isVisible = true
            actor.switchLevel(level)
            actor.worldX = x
            if (direction != 0) actor.direction = direction
        }

        override fun createScript(): ScriptRunnable = factory.createScript()
    }
}
