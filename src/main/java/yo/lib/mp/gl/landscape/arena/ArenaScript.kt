package yo.lib.mp.gl.landscape.arena

/** The arena script: one thing with ScriptArenaActor. */
typealias ArenaScript = ScriptArenaActor
