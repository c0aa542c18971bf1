package yo.lib.mp.gl.landscape.arena

/** The command that does nothing, under the names the scripts use. */
typealias EmptyCommand = yo.lib.mp.gl.landscape.arena.command.EmptyCommand
typealias NoOp = yo.lib.mp.gl.landscape.arena.command.EmptyCommand
typealias NoOpCommand = yo.lib.mp.gl.landscape.arena.command.EmptyCommand
typealias ArenaNoopCommand = yo.lib.mp.gl.landscape.arena.command.EmptyCommand
