package yo.nativeland.village.grandpa.tools

/**
 * Grandpa's tool set-up: the animations his moods add to his activities. The first two are the
 * happy and the sad way out of the house, which Grandpa.getHomeAnimationPair pairs with the
 * door's happy and sad opening.
 */
object GrandpaToolsConfig {
    private val animationNames = listOf("home_out/homeout_happy", "home_out/homeout_sad")

    fun animationNames(): List<String> = animationNames
}
