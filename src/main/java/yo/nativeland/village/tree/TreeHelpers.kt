package yo.nativeland.village.tree

import kotlin.reflect.KFunction1
import rs.core.event.DeltaEvent
import rs.core.event.Signal
import rs.lib.mp.math.Vector4
import rs.lib.mp.pixi.Rectangle
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.nativeland.village.VillageArena

// Helpers of the tree's files: its bounds, its shadow colour and its sky listener.

/** The bounds of the skeleton's setup pose at the actor's scale. */
internal val SpineActor.contentBounds: Rectangle
    get() = spineObject.getBounds(1).multiply(scale)

/** The colour of the tree's shadow slot: a soft black. */
internal val VillageArena.shadowColor: Vector4
    get() = Vector4(0f, 0f, 0f, 0.3f)

/** A listener of a sky change that takes the change as a DeltaEvent. */
private data class DeltaListener(val listener: (DeltaEvent) -> Unit) : (Any?) -> Unit {
    override fun invoke(value: Any?) = listener(value as? DeltaEvent ?: DeltaEvent(value))
}

internal fun Signal.add(listener: KFunction1<DeltaEvent, Unit>) = add(DeltaListener(listener))

internal fun Signal.remove(listener: KFunction1<DeltaEvent, Unit>) = remove(DeltaListener(listener))
