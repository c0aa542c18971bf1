package yo.nativeland.village.grandpa.tools

import yo.lib.mp.gl.landscape.context.LandscapeMoment
import yo.nativeland.village.VillageLandscape

/**
 * A villager's clothing and mood: what he wears for the weather ([getClothingType]) and the mood
 * meter the idle choosers read. [amount] (0 to 1) is the mood, [mode] 0 calm or 1 stirred up,
 * [level] the door mood it gives (1 happy, 2 sad, 0 neither). An empty meter ([isEmpty], amount
 * 0) lets the villager choose nothing; a stirred-up one is [isActive].
 */
class ClothingStyles(private val landscape: VillageLandscape) {
    enum class ClothingType { HEADBAND, WINTER_HAT, NAKED }

    private var amountValue = DEFAULT_AMOUNT

    val amount: Float
        get() = amountValue

    var mode = 0

    /** 1 happy (amount 0.7 and above), 2 sad (0.2 and below), 0 neither. */
    val level: Int
        get() = when {
            amount >= 0.7f -> 1
            amount <= 0.2f -> 2
            else -> 0
        }

    fun setAmount(value: Float) {
        amountValue = value.coerceIn(0f, 1f)
    }

    fun isEmpty(): Boolean = amount <= 0f

    fun isActive(): Boolean = mode != 0

    /** Back to a calm, middling mood. */
    fun reset() {
        amountValue = DEFAULT_AMOUNT
        mode = 0
    }

    /** A winter hat in winter, nothing over a hot summer day, a headband otherwise. */
    fun getClothingType(): ClothingType {
        val context = landscape.context
        return when {
            context.moment.getSeasonId() == LandscapeMoment.WINTER -> ClothingType.WINTER_HAT
            context.moment.getSeasonId() == LandscapeMoment.SUMMER && context.weather.temperature > HOT -> ClothingType.NAKED
            else -> ClothingType.HEADBAND
        }
    }

    companion object {
        private const val DEFAULT_AMOUNT = 0.5f
        private const val HOT = 25f
    }
}
