package rs.lib.mp.spine

/**
 * Stand-in for a skeleton: no bones or slots data. It keeps the skin that is set; skins are
 * found by any name; bones sit at (0, 0); it has no slots.
 */
class SpineSkeleton internal constructor() {
    /** A skin of the skeleton (a name only). */
    class Skin(val name: String)

    /** A bone: always at (0, 0). */
    class Bone(val name: String) {
        val worldX: Float = 0f
        val worldY: Float = 0f
    }

    var skin: String = ""

    val slotCount: Int
        get() = 0

    private var compositeSkin: CppSpineCompositeSkin? = null

    @JvmName("setSkinFun") fun setSkin(value: String) {
        skin = value
        compositeSkin = null
    }

    fun setSkin(value: CppSpineCompositeSkin) {
        skin = value.name
        compositeSkin = value
    }

    fun setToSetupPose() {
    }

    fun getSlotAt(index: Int): String = throw IndexOutOfBoundsException("no slot $index")

    fun hasSlot(name: String): Boolean = false

    fun findSkin(name: String): Skin? = Skin(name)

    fun findBone(name: String): Bone? = Bone(name)
}
