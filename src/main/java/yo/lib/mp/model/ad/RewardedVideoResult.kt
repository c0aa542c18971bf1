package yo.lib.mp.model.ad

/** How a rewarded video (or the dialog that offers it) ended, by [id]. */
class RewardedVideoResult(val id: Int)
