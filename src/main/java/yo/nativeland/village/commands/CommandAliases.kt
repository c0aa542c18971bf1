package yo.nativeland.village.commands

/** Names the village's scripts use for commands that exist under another name. */
typealias PauseCommand = yo.lib.mp.gl.landscape.arena.command.WaitCommand
typealias WaitCommand = yo.lib.mp.gl.landscape.arena.command.WaitCommand
typealias SetGaitCommand = SetModeCommand
typealias CommandWalk = StartStepCommand
typealias PlayBlendedCommandStub = yo.lib.mp.gl.landscape.arena.command.EmptyCommand
typealias CommandMouth = AttachToSlotCommand
