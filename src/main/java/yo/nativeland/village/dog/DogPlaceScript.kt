package yo.nativeland.village.dog

/**
 * The dog at one of its places ([place]) digs for a treasure there: the action name picks the
 * treasure ("chest" is the chest at the tree); without one, DogTreasureDig picks it.
 */
class DogPlaceScript(private val place: Dog.Place) : DogActorBase("dog_place") {
    private var actionName: String? = null

    fun setActionName(value: String?) {
        actionName = value
    }

    override fun doStart() {
        super.doStart()
        val dig = DogTreasureDig()
        actionName?.let { dig.setTreasureType(it) }
        addScript(dig)
    }

    override fun toString(): String = "DogPlaceScript(x=${place.x}, spot=${place.spot}, action=$actionName)"
}
