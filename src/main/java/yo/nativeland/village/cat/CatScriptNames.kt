package yo.nativeland.village.cat

import rs.lib.mp.spine.SpineObject
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.CommandProcessor
import yo.nativeland.village.VillageArena
import yo.nativeland.village.animal.Animal
import yo.nativeland.village.animal.AnimalScript
import yo.nativeland.village.map.VillageMap

/*
 * The Java-style names the cat scripts call for Kotlin properties of their bases (Kotlin sees no
 * getX() for a Kotlin property x; a member of that name would clash with the property's getter).
 */
internal fun AnimalScript.getArena(): VillageArena = villageArena
internal fun AnimalScript.getAnimal(): Animal = animal
internal fun AnimalScript.getMainActor(): Animal = animal
internal fun AnimalScript.getCurrentSpot(): ArenaLevel.LevelId = animal.currentLevelId
internal fun AnimalScript.getVillageMap(): VillageMap = villageArena.getVillageMap()
internal fun ScriptArenaActor.getCommandProcessor(): CommandProcessor = commandProcessor
internal fun ArenaActor.getLevelId(): ArenaLevel.LevelId = levelId

/** The actor's spine object (the cat scripts call it the skeleton). */
internal val ArenaActor.skeleton: SpineObject get() = spineObject

/** Puts the animal on the [spot] level (placeOnLevel then places it there). */
internal fun Animal.setSpot(spot: ArenaLevel.LevelId) = setLevelId(spot)

internal fun ScriptArenaActor.setDirection2(value: Int) {
    direction2 = value
}
