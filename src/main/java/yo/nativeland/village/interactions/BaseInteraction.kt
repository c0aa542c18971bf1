package yo.nativeland.village.interactions

import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaInteraction
import rs.core.time.Ticker
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaLevel.LevelId
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.Interaction
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.lib.mp.gl.landscape.arena.command.ScriptCommand
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.nativeland.village.VillageArena
import yo.nativeland.village.VillageLandscape
import yo.nativeland.village.human.HumanAction
import yo.nativeland.village.map.VillageMap

/**
 * Two actors doing one thing together, in turns: the scripts that take part (join) ask the
 * interaction for their next turn (think) each time they run out of commands. The first actor's turns go to
 * onScript, the second's to onBuildTurn; once both have had a turn, the step counter goes up and
 * advanceState picks what the next step plays. The interactions of the village name these hooks
 * in four ways (onScript/stepA/onGrandpaTurn/updateFirstScene, ...): each name below hands on to
 * the next, so a subclass overrides whichever it uses.
 */
abstract class BaseInteraction(
    val actorA: ArenaActor,
    val actorB: ArenaActor,
    val kind: ArenaInteraction.Kind = ArenaInteraction.Kind.LOCAL
) : Interaction() {
    /** Turns taken so far by both actors. */
    var thinkCount = 0

    /** Steps done so far (a step is one turn of each actor). */
    var stepIndex = 0

    private var turnA = false
    private var turnB = false

    var turn: Int
        get() = thinkCount
        set(value) {
            thinkCount = value
        }
    var stepCount: Int
        get() = thinkCount
        set(value) {
            thinkCount = value
        }
    var count: Int
        get() = thinkCount
        set(value) {
            thinkCount = value
        }
    var tick: Int
        get() = thinkCount
        set(value) {
            thinkCount = value
        }
    var phaseCount: Int
        get() = stepIndex
        set(value) {
            stepIndex = value
        }
    var phase: Int
        get() = stepIndex
        set(value) {
            stepIndex = value
        }
    var activityTick: Int
        get() = stepIndex
        set(value) {
            stepIndex = value
        }

    /** The arena both actors live in. */
    val world: VillageArena
        get() = actorA.actorState as VillageArena

    val village: VillageArena
        get() = world

    val landscape: VillageLandscape
        get() = world.getLandscape()

    val landscapeContext: LandscapeContext
        get() = landscape.context

    /** The arena, as the snowball game reads it. */
    fun context(): VillageArena = world

    fun isActive(): Boolean = isStarted() && !isFinished()

    /** The key both actors reserve while they take part. */
    open fun getKey(): String = javaClass.simpleName

    /** Picks what this run of the interaction plays (variants, directions); before it starts. */
    open fun setUp() {}

    /** Where grandpa goes to take part (GoTargetHumanCommand's target). */
    open fun GrandpaPart(): ArenaObstacle = error("${getKey()} has no grandpa part")

    open fun GrandmaPart(): ArenaObstacle = error("${getKey()} has no grandma part")

    open fun CatPart(): ArenaObstacle = error("${getKey()} has no cat part")

    private val scripts = ArrayList<ScriptArenaActor>()

    /** The script actor A takes part with; it must have joined. */
    val actorScript: ScriptArenaActor
        get() = scripts.first { it.arenaActor === actorA }

    /** The script actor B takes part with. */
    val partnerScript: ScriptArenaActor
        get() = scripts.first { it.arenaActor === actorB }

    /** Whether [actor]'s script has joined. */
    fun hasJoined(actor: ArenaActor): Boolean = scripts.any { it.arenaActor === actor }

    /** actorScript and partnerScript as the pair scenes name them (grandpa is A, grandma B). */
    fun grandpaArena(): ScriptArenaActor = actorScript

    fun grandmaArena(): ScriptArenaActor = partnerScript

    /** The village's levels, by spot. */
    val spotMap: VillageMap
        get() = world.getVillageMap()

    /**
     * [script] (run by actor A or B) takes part: from now on, whenever it runs out of commands,
     * it gets its next turn from the interaction (ScriptArenaActor.injectAI), and BarrierCommands
     * keep it in step with the partner's script. Starts the interaction with the first script.
     */
    fun join(script: ScriptArenaActor) {
        if (script in scripts) return
        for (other in scripts) {
            other.approachSet.add(script)
            script.approachSet.add(other)
        }
        script.approachSet.add(script)
        scripts.add(script)
        script.injectAI(this) { think(script) }
        start()
        takePartners()
    }

    /**
     * Takes in the scripts of this interaction's parts that the actors run now (a part's script,
     * such as the partner's waiting at its place, takes part without joining itself), however deep
     * in the actor's scripts it runs.
     */
    private fun takePartners() {
        for (actor in arrayOf(actorA, actorB)) {
            if (hasJoined(actor)) continue
            var s: ScriptRunnable? = actor.script
            while (s != null) {
                if (s is ScriptArenaActor && s.isRunning && isPartScript(s)) {
                    join(s)
                    break
                }
                // A script runs another as its sub-script or as its current command (ScriptCommand).
                s = s.subScript ?: ((s as? ScriptArenaActor)?.commandProcessor?.currentCommand as? ScriptCommand)?.child
            }
        }
    }

    /** Whether [script] was made by a part of this interaction (its class is declared inside it). */
    private fun isPartScript(script: ScriptArenaActor): Boolean = enclosingClasses(script).any { it.isAssignableFrom(javaClass) }

    /**
     * Gives the actor of [script] its next turn. Returns false when the actor takes no part in
     * this interaction or it is over (then the script gets its own thinking back).
     */
    fun think(script: ScriptArenaActor): Boolean {
        if (!isActive()) {
            // Over: the script thinks for itself again.
            if (isFinished()) script.extractAI()
            return false
        }
        takePartners()
        when (script.arenaActor) {
            actorA -> {
                onScript(script)
                turnA = true
            }
            actorB -> {
                onBuildTurn(script)
                turnB = true
            }
            else -> return false
        }
        if (turnA && turnB) {
            turnA = false
            turnB = false
            stepIndex++
            advanceState()
        }
        return true
    }

    /**
     * The interaction is over once both actors' scripts have taken part and every one has let it go
     * (extractAI, after its last turn) or ended, or once a part is cancelled; checked on each tick of
     * the clock while it runs.
     */
    private val releaseWatch: (Long) -> Unit = { checkReleased() }

    private fun checkReleased() {
        if (actorA.isDisposed || actorB.isDisposed) {
            Ticker.main.onTick.remove(releaseWatch)
            return
        }
        val cancelled = scripts.filter { it.isCancelled && it.aiFunc != null }
        if (cancelled.isNotEmpty()) {
            // A part was cancelled (its actor was taken for something else, grandma for the
            // milking): it lets go, so the partner waiting at a barrier goes on, and the
            // interaction is over (the partner's next turn lets it go too).
            cancelled.forEach { it.extractAI() }
            finish()
        } else if (hasJoined(actorA) && hasJoined(actorB) && scripts.all { it.aiFunc == null || !it.isRunning }) {
            finish()
        }
    }

    override fun onStart() {
        Ticker.main.onTick.add(releaseWatch)
        onEnter()
        loadSounds()
        clearScales()
    }

    override fun onFinish() {
        Ticker.main.onTick.remove(releaseWatch)
        onStop()
    }

    /**
     * A place where an actor joins the interaction, at (x, z) on a level. The script the actor
     * gets there holds the interaction and hands every think to it.
     */
    open inner class TurnPart(x: Float, z: Float, levelId: LevelId, private val scriptId: String) : ArenaObstacle(x, levelId) {
        init {
            this.z = z
        }

        override fun createScript(): ScriptRunnable = object : HumanAction(scriptId) {
            override fun doStart() {
                super.doStart()
                join(this)
            }
        }
    }

    /** Hooks the state-machine interactions (the UFO's, the stork's) declare; they call them themselves. */
    open fun enterState(p: ScriptArenaActor) {}

    open fun enterPartnerState(p: ScriptArenaActor) {}

    open fun resetState() {}

    open fun doStart() {}

    open fun doFinish() {}

    open fun buildActorScript(s: ScriptArenaActor) {}

    open fun buildPartnerScript(s: ScriptArenaActor) {}

    open fun nextState() {}

    open fun onEnter() {}

    open fun loadSounds() {}

    open fun clearScales() {}

    open fun onStop() {}

    open fun onScript(actor: ScriptArenaActor) = stepA(actor)

    open fun stepA(s: ScriptArenaActor) = onGrandpaTurn(s)

    open fun onGrandpaTurn(s: ScriptArenaActor) = updateFirstScene(s)

    open fun updateFirstScene(s: ScriptArenaActor) {}

    open fun onBuildTurn(actor: ScriptArenaActor) = stepB(actor)

    open fun stepB(s: ScriptArenaActor) = onGrandmaTurn(s)

    open fun onGrandmaTurn(s: ScriptArenaActor) = updateSecondScene(s)

    open fun updateSecondScene(s: ScriptArenaActor) {}

    open fun advanceState() = initAnimName()

    open fun initAnimName() = advanceScript()

    open fun advanceScript() = assignAnimations()

    open fun assignAnimations() {}

    companion object {
        /** Whether [script] is a part script of an interaction (a script declared inside one). */
        fun isPart(script: ScriptRunnable): Boolean = enclosingClasses(script).any { BaseInteraction::class.java.isAssignableFrom(it) }

        /** The classes [script]'s class is declared inside, innermost first, BaseInteraction itself left out. */
        private fun enclosingClasses(script: ScriptRunnable): Sequence<Class<*>> =
            generateSequence(script.javaClass.enclosingClass) { it.enclosingClass }.filter { it != BaseInteraction::class.java }
    }
}
