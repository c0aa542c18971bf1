package yo.lib.mp.gl.landscape.parts.house

/** A house of a far hill as the scenes show or hide it. */
class HouseItem(val itemPart: HousePart)
