package yo.nativeland.village.grandma.tools

/**
 * Grandma's home animation names. Grandma.getHomeAnimationPair takes open[0] for every mode but 1,
 * and open[1] (the run out, which GrandmaBase plays without a mix) for mode 1.
 */
object GrandmaAnimations {
    val HOME_OPEN_GRANDMA_SPINE_NAMES: Array<String> = arrayOf("home_out", "home_out/home_out_run")
    val HOME_CLOSE_GRANDMA_SPINE_NAMES: Array<String> = arrayOf("home_in")
}
