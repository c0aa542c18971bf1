package yo.lib.mp.model.landscape

import yo.lib.mp.model.landscape.ui.LandscapeActionCategory

/** The actions a landscape offers, in categories (the actions panel shows one category at a time). */
class LandscapeActions(categories: List<LandscapeActionCategory>) {
    @get:JvmName("categoryList")
    val categories: List<LandscapeActionCategory> = categories

    fun getCategories(): List<LandscapeActionCategory> = categories
}
