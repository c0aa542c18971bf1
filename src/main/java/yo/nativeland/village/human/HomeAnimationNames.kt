package yo.nativeland.village.human

/** The animations a human leaves and enters the house with, replacing the plain home_out/home_in. */
data class HomeAnimationNames(val homeOut: String, val homeIn: String)

/** The name grandpa's mushroom scene uses for the same pair. */
typealias HomeAnims = HomeAnimationNames
