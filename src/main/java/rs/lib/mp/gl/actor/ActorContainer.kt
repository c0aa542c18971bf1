package rs.lib.mp.gl.actor

import rs.lib.mp.pixi.DisplayContainer

/** Stand-in for the container that holds actors (and would draw them by depth): a plain display container. */
open class ActorContainer : DisplayContainer()
