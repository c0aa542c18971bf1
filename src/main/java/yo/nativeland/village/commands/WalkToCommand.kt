package yo.nativeland.village.commands

import rs.lib.mp.math.Vector2

/**
 * A go to a point, stopping there; without a point, a walk on (finishOnly) that forDirection points
 * to one side.
 */
class WalkToCommand : CommandGo {
    constructor() : super() {
        finishOnly = true
    }

    constructor(point: Vector2) : super(point) {
        withStop = true
    }

    companion object {
        /** A walk on toward [direction] (1 left, 2 right). */
        @JvmStatic
        fun forDirection(direction: Int): WalkToCommand = WalkToCommand().also { it.facingDirection = direction }
    }
}
