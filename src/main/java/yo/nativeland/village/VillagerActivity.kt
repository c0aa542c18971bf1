package yo.nativeland.village

/** The activity names the villagers register while they sit on the bench (read by the animals). */
object VillagerActivity {
    /** "grandpa_bench" or "grandma_bench". */
    @JvmStatic
    fun activityId(villager: Villager): String = villager.name.lowercase() + "_bench"
}
