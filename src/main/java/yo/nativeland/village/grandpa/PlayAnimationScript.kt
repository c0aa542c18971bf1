package yo.nativeland.village.grandpa

/**
 * Grandpa plays one animation where he stands and the script ends; with flag 1 the animation
 * loops until the script is stopped.
 */
class PlayAnimationScript(private val animation: String) : GrandpaBaseScene("grandpa_play_animation") {
    override fun initScene() {
        addPlayBlended(animation, hasFlag(1))
    }
}
