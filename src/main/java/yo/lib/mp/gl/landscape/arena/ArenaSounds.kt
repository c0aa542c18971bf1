package yo.lib.mp.gl.landscape.arena

import rs.core.task.DelayTask
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand

/** Plays [name] through [player] (no audio is heard). */
fun playSound(player: ArenaSoundManager, name: String, loop: Boolean, volume: Float) {
    player.play(name, loop, volume)
}

/** Plays [path] [delayMs] milliseconds of clock time from now. */
fun ArenaActorState.scheduleSound(delayMs: Long, path: String, volume: Float = 1f) {
    val task = DelayTask(delayMs)
    task.setOnFinishCallbackFun { if (!task.isCancelled) playSound(path, false, volume) }
    task.start()
}

/** Plays the sounds added to it, all at once, then finishes. */
class SoundCommand : ArenaCommand() {
    private val entries = ArrayList<Entry>()

    override val name2: String
        get() = "sound"

    fun add(entry: Entry) {
        entries.add(entry)
    }

    override fun start() {
        super.start()
        entries.forEach { script.actorState.playSound(it.name) }
        finish()
    }

    /** A sound to play, and who asked for it. */
    class Entry(val name: String, val owner: Any?)
}

/**
 * The hints (spoken warnings such as "beware_road") on show in the arena: showing one posts its id, with its script as
 * sender, to [provider]'s subscribers and keeps it set there until it is hidden.
 */
class HintManager(private val provider: AnimationProvider) {
    private val shown = LinkedHashMap<String, Hint>()

    fun show(hint: Hint) {
        shown[hint.id] = hint
        provider.send(AnimationProvider.Event(hint.id, hint.script, isSticky = true))
    }

    fun hide(id: String) {
        shown.remove(id)
        provider.removeSticky(id)
    }

    fun isShown(id: String): Boolean = shown.containsKey(id)

    class Hint(val id: String, val script: ScriptArenaActor?, val isImportant: Boolean = false)
}
