package yo.nativeland.village.cat

import rs.core.service.ErrorReporter
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.command.ArenaCommand
import yo.nativeland.village.VillageArena
import yo.nativeland.village.animal.AnimalScript
import kotlin.math.abs
import kotlin.math.exp
import kotlin.random.Random

abstract class CatActor(id: String) : AnimalScript(id) {

    private var zBase = 0f
    private var zSmoothTimeLeft = 0f

    init {
        actionCommand.setSpeed(2f)
    }

    override fun doDispose() {
        super.doDispose()
        // Drops every post-update listener on the spine object so none outlive this script.
        spineObject.onPostUpdate.removeAll()

    }

    override fun doStart() {
        super.doStart()
        // Each start picks a speed in [0.9, 1.1), so several cats don't animate in lockstep.
        arenaActor.setAnimationSpeed(0.9f + Random.nextFloat() * 0.2f)
    }

    override fun doTick(elapsed: Long) {
        super.doTick(elapsed)
        // elapsed is in milliseconds; 16 ms gives delta 0.016 s.
        val delta = elapsed * 0.001f
        // Only reported, not clamped; the cat keeps its position.
        if (abs(actor.worldX) > 3000f) {
            ErrorReporter.setValue("cat.worldX", actor.worldX)
            ErrorReporter.logError("Cat.x more than expected")
        }

        // Easing runs only while time remains. Each tick shrinks the gap to zBase by
        // exp(-2·delta), so 0.5 s leaves about 37%.
        if (zSmoothTimeLeft > 0) {
            zSmoothTimeLeft -= delta
            // Exponentially ease worldZ towards zBase
            actor.worldZ = zBase + (actor.worldZ - zBase) * exp(-delta * 2f)
        }
    }

    val cat: Cat
        get() = actor as Cat

    fun getScriptCat(): Cat = cat

    /** The cat scripts' names for the queue and the arena. */
    val skeletonActor: Cat get() = cat
    val village: VillageArena get() = villageArena
    fun runCommand(cmd: ArenaCommand) = add(cmd)
    fun runCommand(script: ScriptRunnable) = add(script)
    fun runAnimation(name: String) = addPlay(name)
    fun addAnimation(name: String) = addPlay(name)
    fun playAnimation(name: String) = addPlay(name)

    override fun getBlendDuration(cur: String, next: String): Float {
        if (cur == "walk/0" && next == "walk/turn") return 0.1f
        if (cur == "run/0" && next == "run/turn") return 0.1f
        if (cur.startsWith("idle/") && next == "walk/start") return 0.3f
        if (cur == "walk/stop" && next.startsWith("idle/")) return 0.4f
        if (cur == "walk/0" && next.startsWith("idle/")) return 0.25f
        if (cur.startsWith("idle/") && next == "walk/0") return 0.25f
        // These two scene endings cut with no blend whatever follows; other pairs fall back to the
        // base duration.
        if (cur == "scene/grandma_pet/end") return 0f
        if (cur == "grandpa/fisher/fishing_busted") return 0f

        return super.getBlendDuration(cur, next)
    }

    companion object {
    }
}
