package yo.nativeland.village.grandpa

import rs.lib.mp.math.Vector2
import yo.nativeland.village.commands.CommandGo

/** Grandpa goes up to grandma, stands in front of her facing her and chats a while. */
class GrandpaTalkScript : GrandpaBaseScene("grandpa_talk") {
    override fun initScene() {
        val grandma = village().grandma
        val front = Vector2(grandma.worldX + TALK_DISTANCE * grandma.directionSign, grandma.worldZ)
        addCommand(CommandGo(front).also { it.withStop = true })
        enqueueCallback { setDirection2(3 - grandma.direction) }
        repeat(random.nextInt(2, 4)) { addPlayBlended("talk/default") }
    }

    companion object {
        private const val TALK_DISTANCE = 60f
    }
}
