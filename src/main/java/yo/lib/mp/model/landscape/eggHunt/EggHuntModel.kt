package yo.lib.mp.model.landscape.eggHunt

/** One hidden egg of the Easter egg hunt, by number. */
class Egg(val id: Int) {
    var isFound = false
}

/** The eggs of the Easter egg hunt, by number. */
class EggHuntModel {
    private val eggs = HashMap<Int, Egg>()

    fun getEgg(id: Int): Egg = eggs.getOrPut(id) { Egg(id) }
}
