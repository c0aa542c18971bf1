package yo.nativeland.village.grandpa

import yo.nativeland.village.human.HomeCommand

/** Grandpa's own house commands. */
object GrandpaCommands {
    /**
     * [grandpa] goes into the house: his home-in animation with the door's (HomeCommand); a
     * disabled command lets the script go on without it.
     */
    class EnterHomeCommand(@Suppress("UNUSED_PARAMETER") grandpa: Grandpa) : HomeCommand(1) {
        private var enabled = false

        fun setEnabled(value: Boolean) {
            enabled = value
        }

        override fun start() {
            if (!enabled) {
                finish()
                return
            }
            super.start()
        }

        override fun onFinish() {
            if (enabled) super.onFinish()
        }
    }
}
