package yo.nativeland.village.tractor

import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor

/*
 * Java-style setters Tractor and TractorScript call on SpineActor's Kotlin properties (Kotlin sees no setX() member
 * for a property x). A member of the same name, once the framework has one, takes precedence.
 */

internal fun SpineActor.setSkinName(value: String) { skinName = value }

internal fun SpineActor.setSkinNames(value: Array<String>) { skinNames = value }

