package yo.lib.mp.gl.landscape.arena

/** The arena under the name actors are built with. */
typealias Arena = ArenaActorState

/** ActivityResult under the name some scripts answer with. */
typealias ActivityReply = ActivityResult
