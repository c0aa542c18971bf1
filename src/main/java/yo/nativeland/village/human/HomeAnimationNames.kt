package yo.nativeland.village.human

/** The animations a human leaves and enters the house with, replacing the plain home_out/home_in. */
data class HomeAnimationNames(val homeOut: String, val homeIn: String)
