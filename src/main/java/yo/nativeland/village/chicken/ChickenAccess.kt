package yo.nativeland.village.chicken

import kotlin.math.min
import rs.lib.mp.geom.Graph
import rs.lib.mp.geom.Located
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.math.Vector2
import rs.lib.mp.math.Vector3
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.lib.mp.gl.landscape.arena.ArenaSoundManager
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.lib.mp.gl.landscape.parts.skeleton.TrackEntryOptions
import rs.lib.mp.pixi.Stage

/**
 * Java-style names the chicken files call (`actor`/`script` are Kotlin properties, so Kotlin sees
 * no getActor()/getScript() members), and `actionCommand(cmd)`: queue the chicken's next action.
 */
internal fun ScriptArenaActor.getActor(): Actor = actor

internal fun LandscapeActor.getScript() = script

internal fun ScriptArenaActor.actionCommand(cmd: ArenaCommand) = add(cmd)


internal fun ScriptArenaActor.isLogEnabled(): Boolean = debug

/** The skeleton's animation state; null until the skeleton is loaded. */
internal fun ScriptArenaActor.getSkeleton(): SpineObject = spineObject

internal fun SpineObject.getState(): SpineAnimationState? = if (isLoaded) state else null

internal fun SpineAnimationState?.isNull(): Boolean = this == null

/** Stops the chicken where it stands: no walk target, no velocity left. */
internal fun ScriptArenaActor.resetState() {
    stopMovement()
    val v = actionCommand.velocity.data
    v[0] = 0f
    v[1] = 0f
    v[2] = 0f
}

/** The command processor thinks whenever its queue runs empty; an empty queue thinks now. */
internal fun ScriptArenaActor.startThinking() {
    if (commandQueue.isEmpty()) think()
}

internal fun ScriptArenaActor.getArena(): ArenaActorState = actorState

internal fun ArenaActorState.getLandscape(): Landscape = landscape

internal fun ArenaActorState.getContainer(): DisplayContainer = container

internal fun ArenaActorState.getLandscapeContext(): LandscapeContext = landscape.context

internal fun Landscape.requireStage(): Stage = checkNotNull(stage) { "landscape is not on a stage" }

internal fun ScriptArenaActor.getSoundPlayer(): ArenaSoundManager = actorState.soundManager

/** The actor an approach found (null until it is on the stage). */
internal fun ScriptArenaActor.ApproachData.getTarget(): SpineActor? = cachedActor

/** The chicken's place on the ground (x, z). */
internal fun ScriptArenaActor.getPosition(): Vector2 = worldPosition

/** The arena's navigation points are world points: the arena's origin is (0, 0). */
internal fun ScriptArenaActor.getOrigin(): Vector2 = Vector2(0f, 0f)

/** The arena's navigation points as locations, indexed by point id. */
internal fun ScriptArenaActor.getLocations(): List<Located> = actorState.getLocations()

internal fun ArenaActorState.getLocations(): List<Located> = GraphLocations(getGraphBounds())

private class GraphLocations(private val graph: Graph) : AbstractList<Located>() {
    override val size: Int
        get() = (graph.nodes.keys.maxOrNull() ?: -1) + 1

    override fun get(index: Int): Located {
        // A missing id stands nowhere (NaN), so it is never the closest.
        val node = graph.nodes[index]
        return object : Located {
            override fun getPoint(): Vector2 = node?.position ?: Vector2(Float.NaN, Float.NaN)
        }
    }
}

/** The chicken's walk: its speed and gait ("walk" or "run"). */
internal class Locomotion(private val actor: yo.lib.mp.gl.landscape.arena.ArenaActor) {
    fun getSpeed(): Float = actor.walkSpeed

    fun getMode(): String = actor.walkType
}

internal fun ScriptArenaActor.getLocomotion() = Locomotion(arenaActor)

/** The season under the call form the flock reads it by. */
internal class SeasonId(private val id: String) {
    fun getId(): String = id
}

internal fun LandscapeContext.getSeason() = SeasonId(seasonId)

/** Whether it is night: the flock stays away at night. */
internal val LandscapeContext.dayTime: LandscapeContext.Astro
    get() = astro

internal fun yo.lib.mp.gl.landscape.arena.ArenaTrackPlayer.setAnimation(track: Int, options: TrackEntryOptions): SpineTrackEntry =
    play(track, options)

/** Scales each coordinate by the other vector's (a circle squashed into an ellipse). */
internal fun Vector2.mul(v: Vector2): Vector2 = Vector2(data[0] * v.data[0], data[1] * v.data[1])

/**
 * The chicken's velocity: read as a value, and damped toward a target at the damping rate (the
 * share of the gap closed per second).
 */
class ChickenVelocity internal constructor(private val script: ScriptArenaActor) {
    private var damping = 1f

    fun setDamping(value: Float) {
        damping = value
    }

    fun getValue(): Vector3 = script.actionCommand.velocity

    fun damp(target: Vector3, value: Vector3, dt: Float) {
        val k = min(1f, damping * dt)
        for (i in 0..2) value.data[i] += (target.data[i] - value.data[i]) * k
    }
}

/** The arena's shared state (its event bus), under the chicken's name. */
internal fun ScriptArenaActor.getArenaContext(): ArenaActorState = actorState

internal fun ArenaActorState.getEventBus(): yo.lib.mp.gl.landscape.arena.ArenaEventBus = eventBus

/** Where an actor stands on the ground (x, z). */
internal fun SpineActor.getPosition(): Vector2 = Vector2(worldX, worldZ)
