package yo.nativeland.village.human

import yo.lib.mp.gl.landscape.arena.ArenaObstacle

/** A place given by a navigation node of the arena ([node]); GoTargetHumanCommand walks to the node. */
class NodeObstacle(val node: Int) : ArenaObstacle() {
    init {
        nodeId = node
    }
}
