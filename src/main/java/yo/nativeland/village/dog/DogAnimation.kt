/*
 * Plays a blended animation; each "snd" event from the clip plays a random dog sound, taken from
 * the winter list when the season id is "winter".
 */
package yo.nativeland.village.dog

import rs.core.random.RandomUtil
import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand

class DogAnimation(animName: String) : PlayBlendedCommand(animName){
	init {
		setEventListener { playAnimationSound(it as String) }
	}
	
	private fun playAnimationSound(name: String) {
		if(name == "snd") {
			val winter = script.renderContext.context.environment.seasonId == "winter"
			val sound =  RandomUtil.pick(if (winter) Dog.winterSounds else Dog.defaultSounds) as String
			script.stateMachine.playSound(sound)
		}

	}

}
