package yo.nativeland.village.cat

import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.nativeland.village.VillageArena
import yo.nativeland.village.animal.LevelAnimalTarget
import yo.nativeland.village.map.VillageLevel
import yo.nativeland.village.moroz.Gift

/** A gift Moroz left for the cat: the cat walks to it and unwraps it. */
object CatMoroz {
    @Suppress("FunctionName")
    fun Target(cat: Cat, gift: Gift) = CatUnwrapGift.GiftUnwrapFactory(cat, gift)
}

/** The cat plays on the backyard where it is, facing [direction]: it sniffs, looks about, waves its tail (RandomCat). */
object BackyardPlay {
    class Target(direction: Int) : LevelAnimalTarget(VillageLevel.Spot.BACKYARD) {
        init {
            this.direction = direction
        }

        /** Where the cat is now. */
        override fun resolvePosition(actor: ArenaActor): TargetPosition = TargetPosition(direction, actor.worldX)

        override fun resolveZ(actor: ArenaActor): Float = actor.worldZ

        override fun createScript(): ScriptRunnable = RandomCat()
    }
}

/** A spot on the backyard by the house (the map's item 2, as the roof scene uses), where the cat sits and rests. */
object BackyardSpot {
    class Target(arena: VillageArena) : LevelAnimalTarget(VillageLevel.Spot.BACKYARD) {
        init {
            x = arena.getVillageMap().getItem(2).getShape().getCoords()[0]
        }

        override fun createScript(): ScriptRunnable = CatIdleScript()
    }
}

/** The x the cat goes to (a function beside ArenaObstacle's `targetX` property, whose getter has this JVM name). */
internal fun BackyardSpot.Target.getTargetX(): Float = x

/**
 * The cat climbs the tree and shakes it ("tree_shake"). Taken by one actor at a time: free for
 * [actor] while no one else holds it.
 */
class TargetCatTreeShake(private val script: CatScript) : LevelAnimalTarget(VillageLevel.Spot.TREE) {
    init {
        // At the tree's trunk.
        x = script.villageArena.tree.tree.worldX
    }

    fun isAvailableFor(actor: Actor): Boolean = script.actor === actor && !script.getActivityRegistry().isActive("tree_shake")

    override fun createScript(): ScriptRunnable = CatOnTree()
}
