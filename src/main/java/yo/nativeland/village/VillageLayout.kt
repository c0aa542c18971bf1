package yo.nativeland.village

/**
 * The village's lines at fixed depths (world z), as the scenes place actors by them: the road
 * (730, the road level), the path in front of the fence (820, above the road), the yard's ground
 * (910, the tree level) and the horizon behind the house (1500, the backyard).
 */
class VillageLayout(private val arena: VillageArena) {
    /** A line at depth [z]; its scale is the projector's at that depth. */
    inner class Line(private val z: Float) {
        fun value(): Float = z

        fun scale(): Float = arena.hostLandscape.projector.scaleAt(z)
    }

    fun roadLine() = Line(730f)

    fun pathLine() = Line(820f)

    fun groundLine() = Line(910f)

    fun horizon() = Line(1500f)
}
