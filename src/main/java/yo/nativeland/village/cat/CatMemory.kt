package yo.nativeland.village.cat

/** What the cat remembers: when it last drank milk from the bowl and when it last sat by grandma on the bench (clock ms, 0 for never). */
class CatMemory {
    private var lastMilkTime = 0L
    private var lastBenchTime = 0L

    fun getLastMilkTime(): Long = lastMilkTime

    fun setLastMilkTime(time: Long) {
        lastMilkTime = time
    }

    fun getLastBenchTime(): Long = lastBenchTime

    fun setLastBenchTime(time: Long) {
        lastBenchTime = time
    }
}
