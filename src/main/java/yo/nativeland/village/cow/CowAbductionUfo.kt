package yo.nativeland.village.cow

import rs.core.random.RandomUtil
import yo.nativeland.village.commands.CommandPlaySound
import yo.nativeland.village.ufo.AbductionActivity

/**
 * Configures the UFO abduction for the cow: its lift and fade animations, plus two moo sounds
 * queued while the abduction is prepared.
 */
class CowAbductionUfo : AbductionActivity("cowUfoAbduction") {
    override fun onPrepareAbduction() {
        val command = CommandPlaySound("core/${RandomUtil.randomElement(Cow.mooSounds)}")
        command.setVolume(3F)
        addCommand(command)

        // The second sound always uses the alternate moo, louder and with a fixed sound id.
        val sfxCommand = CommandPlaySound("core/${Cow.mooSound}")
        sfxCommand.setVolume(4F)
        sfxCommand.setSoundId(4000L)
        addCommand(sfxCommand)
    }

    init {
        setAnimFinish("scene/abduction/lift")
        setAnimAbduct("scene/abduction/fade")
    }

    companion object {
    }
}
