package yo.nativeland.village.house

import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * The villagers' house in the arena, at [distance]. Stand-in for its drawing: nothing is drawn;
 * it keeps its position and the state of its door (opened and closed by the door scene).
 */
class House(distance: Float) : LandscapePart("house") {
    val doorState = DoorState()

    var positionX = 0f
        private set
    var positionY = 0f
        private set

    init {
        setDistance(distance)
    }

    fun setPositionX(value: Float) {
        positionX = value
    }

    fun setPositionY(value: Float) {
        positionY = value
    }

    companion object {
        /** The house's x, as VillageLandscape places it. */
        val x = 362.75f
    }
}
