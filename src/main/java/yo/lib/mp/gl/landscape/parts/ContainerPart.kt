package yo.lib.mp.gl.landscape.parts

import yo.lib.mp.gl.landscape.core.LandscapePart

/** A part that only groups other parts; its folder name says where its parts' assets lie. */
open class ContainerPart(id: String? = null) : LandscapePart(id) {
    var folderName: String? = null
        private set

    fun setFolderName(value: String?) {
        folderName = value
    }
}
