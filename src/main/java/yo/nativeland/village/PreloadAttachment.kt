package yo.nativeland.village

import rs.lib.mp.spine.RsSpineManager

/**
 * Readies [attachment] of [skeleton] (shown by [animation] at [scale]) before a scene needs it.
 * Stand-in: the engine's loading always succeeds at once, so there is nothing to preload here.
 */
@Suppress("UNUSED_PARAMETER")
fun RsSpineManager.preloadAttachment(skeleton: String, attachment: String, animation: String, scale: Float) {
}
