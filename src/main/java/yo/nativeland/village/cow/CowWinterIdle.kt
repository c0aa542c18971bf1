package yo.nativeland.village.cow

/** The cow's winter idle: grazing is off (snow), it gives one big moo. */
class CowWinterIdle : CowBase("cow_winter_idle") {
    override fun doStart() {
        super.doStart()
        cow.setGrazeEnabled(false)
        add(MooCommand("idle/moo_2_big"))
        enqueueFinish()
    }
}
