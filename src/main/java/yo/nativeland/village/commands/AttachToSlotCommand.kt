package yo.nativeland.village.commands

import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

/** Shows [attachment] in the actor's skeleton slot [slot] ("" empties it), then finishes. */
class AttachToSlotCommand(private val slot: String, private val attachment: String) : ArenaCommand() {
    override fun start() {
        script.spineObject.setAttachment(slot, attachment)
        finish()
    }

    override val name2: String
        get() = "attach($slot, $attachment)"
}
