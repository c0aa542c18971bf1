/*
 * Builds the "hills" part with one child per SizeTable size, named hill1, hill2 and so on by
 * position. Index 0 becomes a Hill1Landscape, index 1 a Hill2Landscape, and every later size a
 * static HillPart sized from the table. On first read, houses gathers every HousePart among the
 * children's children and wraps each in a HouseItem. Because that list is computed once, parts
 * added afterwards never appear in it.
 */
package yo.nativeland.village

import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.lib.mp.gl.landscape.parts.HillPart
import yo.lib.mp.gl.landscape.parts.house.HouseItem
import yo.lib.mp.gl.landscape.parts.house.HousePart

class HillsLandscape : LandscapePart(id = "hills") {
    /** The houses on the hills, nearest hill first: house1, house2 (hill1), house2, house3 (hill2). */
    val houses: List<HouseItem> by lazy {
        children.flatMap { it.children }.filterIsInstance<HousePart>().map { HouseItem(it) }
    }

    init {
        for (index in SizeTable.sizes.indices) {
            val size = SizeTable.sizes[index]
            val hillName = "hill" + (index + 1)
            if (hillName == "hill1") {
                val hill = Hill1Landscape(size)
                addPart(hill)
                continue
            }
            if (hillName == "hill2") {
                val hill = Hill2Landscape(size)
                addPart(hill)
                continue
            }
            val hill = HillPart(hillName, size)
            hill.setSize(size)
            hill.isStatic = true
            addPart(hill)
        }
    }
}
