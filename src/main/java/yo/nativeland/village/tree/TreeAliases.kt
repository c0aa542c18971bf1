package yo.nativeland.village.tree

import kotlin.reflect.KFunction1
import rs.core.event.DeltaEvent
import rs.core.event.Signal
import rs.lib.mp.geom.Graph
import rs.lib.mp.geom.GraphNode
import rs.lib.mp.math.Vector4
import rs.lib.mp.pixi.Rectangle
import rs.core.task.Task
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.LandscapeMoment
import yo.lib.mp.gl.landscape.core.ActorContext
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.nativeland.village.VillageArena

// The names the tree's files use for framework and arena members.

/** The texture atlas folder (write-only: SpineActor keeps it private). */
internal var SpineActor.texturePath: String?
    get() = throw UnsupportedOperationException("texturePath is write-only")
    set(value) = setTexturePath(value)

/** The bounds of the skeleton's setup pose at the actor's scale. */
internal val SpineActor.contentBounds: Rectangle
    get() = spineObject.getBounds(1).multiply(scale)

internal fun SpineActor.requestLoad(): Task? = loadAsync()

internal val ArenaActor.requireArena: ArenaActorState
    get() = actorState

/** The colour of the tree's shadow slot: a soft black. */
internal val VillageArena.shadowColor: Vector4
    get() = Vector4(0f, 0f, 0f, 0.3f)

/** The arena's numbered spots are the nodes of its navigation graph. */
internal val VillageArena.spots: Graph
    get() = getGraphBounds()

internal fun Graph.getSpot(id: Int): GraphNode = getNode(id)

internal val Landscape.view: ActorContext
    get() = actorContext

/** The context read as the landscape's info: its season. */
internal val LandscapeContext.info: LandscapeContext
    get() = this

internal val LandscapeContext.season: LandscapeMoment
    get() = moment

internal val LandscapeMoment.id: String
    get() = getSeasonId()

/** A listener of a sky change that takes the change as a DeltaEvent. */
private data class DeltaListener(val listener: (DeltaEvent) -> Unit) : (Any?) -> Unit {
    override fun invoke(value: Any?) = listener(value as? DeltaEvent ?: DeltaEvent(value))
}

internal fun Signal.add(listener: KFunction1<DeltaEvent, Unit>) = add(DeltaListener(listener))

internal fun Signal.remove(listener: KFunction1<DeltaEvent, Unit>) = remove(DeltaListener(listener))
