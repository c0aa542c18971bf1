package yo.nativeland.village.cattle

import yo.nativeland.village.animal.AnimalScript

/** The script base of the cattle's activities (the cow's idle, moo, graze ...). */
abstract class AnimalActor(id: String) : AnimalScript(id)
