package yo.lib.mp.gl.landscape.arena

/** The arena's event bus (AnimationProvider) under the names the dog and grandma scripts use. */
class ArenaEvents {
    /** A listener whose hook takes any value; AnimationProvider events arrive as [ArenaEvent]. */
    interface Listener : AnyEventListener

    /** An event read as [type] (its name), [result] (its flags) and [actor] (its sender script). */
    open class Event @JvmOverloads constructor(
        name: String,
        script: ScriptArenaActor?,
        flags: Int = 0,
        isSticky: Boolean = false,
        isExclusive: Boolean = false,
    ) : EventHub.Event(name, script, flags, isSticky, isExclusive) {
        @get:JvmName("typeValue")
        val type: String
            get() = name

        val result: Int
            get() = flags

        val actor: ScriptArenaActor?
            get() = script
    }

    /** The event every arena event family can be read as; listeners receive this class. */
    class ArenaEvent @JvmOverloads constructor(
        name: String,
        script: ScriptArenaActor?,
        flags: Int = 0,
        isSticky: Boolean = false,
        isExclusive: Boolean = false,
    ) : Event(name, script, flags, isSticky, isExclusive) {
        companion object {
            /** [event] itself when it is an ArenaEvent, else a copy of it. */
            @JvmStatic
            fun from(event: AnimationProvider.Event): ArenaEvent =
                event as? ArenaEvent ?: ArenaEvent(event.name, event.script, event.flags, event.isSticky, event.isExclusive)
        }
    }
}
