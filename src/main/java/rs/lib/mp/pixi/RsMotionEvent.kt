package rs.lib.mp.pixi

/** The same pointer event under the name some callers use. */
typealias RsMotionEvent = TouchEvent
