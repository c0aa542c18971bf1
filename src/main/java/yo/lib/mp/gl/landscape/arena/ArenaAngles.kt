package yo.lib.mp.gl.landscape.arena

/**
 * Ground-plane angles in degrees, in steps of 45, from +x toward +z: 0 faces right, 90 away from
 * the viewer (depth grows), 180 left, 270 toward the viewer. Animations exist for the right half
 * (0, 45, 90, 270, 315); the left half is the right half mirrored.
 */
object ArenaAngles {
    private const val RIGHT = 2
    private const val LEFT = 1

    private fun normalize(angle: Int): Int = ((angle % 360) + 360) % 360

    /** The angle folded into the right half: 135 gives 45, 180 gives 0, 225 gives 315. */
    fun getAngleName(angle: Int): String {
        val a = normalize(angle)
        val folded = if (a > 90 && a < 270) normalize(180 - a) else a
        return folded.toString()
    }

    /** The stand pose for an angle: its folded name and the direction (1 left, 2 right). */
    fun getStandPose(angle: Int): Pair<String, Int> {
        val a = normalize(angle)
        return Pair(getAngleName(a), if (a > 90 && a < 270) LEFT else RIGHT)
    }

    /**
     * The rotation, in degrees, that turns an animation's step offset (built along +x for 0/180,
     * +z for 90/270, (+x, +z) for the diagonals) to the angle's own direction.
     */
    fun getRotation(angle: Int): Float {
        val a = normalize(angle)
        return when {
            a % 180 == 0 -> a.toFloat()
            a % 90 == 0 -> (a - 90).toFloat()
            else -> (a - 45).toFloat()
        }
    }
}
