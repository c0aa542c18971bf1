package rs.lib.mp.spine

/** Stand-in for a skin made of several skins: keeps the list of skins added. */
class CppSpineCompositeSkin(val name: String) {
    private val skins = ArrayList<SpineSkeleton.Skin>()

    fun addSkin(skin: SpineSkeleton.Skin) {
        skins.add(skin)
    }

    fun destroy() {
        skins.clear()
    }
}
