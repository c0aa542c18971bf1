package yo.nativeland.village.human

import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor
import yo.nativeland.village.commands.CommandGo

/**
 * Walks the human to an obstacle (an interaction's part, a house target) and hands it over: the
 * actor attaches to the obstacle and runs the script the obstacle gives.
 */
class GoTargetHumanCommand(private val target: ArenaObstacle) : HumanAction("go_target") {
    private var interactionKey: String? = null
    private var activityName: String? = null
    private var targetIndex = -1
    /**
     * The activity the human starts at the target: the same as [setActivityName] (JVM names apart
     * from ScriptArenaActor's own start animation).
     */
    @get:JvmName("targetActivity")
    @set:JvmName("targetActivity")
    var startAnimation: String?
        get() = activityName
        set(value) {
            activityName = value
        }
    private var waitForPartner = false
    private var onFinish: (() -> Unit)? = null

    fun setInteractionKey(key: String?) {
        interactionKey = key
    }

    fun setWaitForPartner(value: Boolean) {
        waitForPartner = value
    }

    fun setActivityName(value: String?) {
        activityName = value
    }

    fun setTargetIndex(value: Int) {
        targetIndex = value
    }


    fun setOnFinish(callback: (() -> Unit)?) {
        onFinish = callback
    }

    override fun doStart() {
        super.doStart()
        // The activity the human goes to: the named one, else the interaction's key (its part's
        // script enters it when it starts).
        (activityName ?: interactionKey)?.let { arenaActor.goingActivity = it }
        (arenaActor as? HumanActor)?.target = target
        // A target on a navigation node stands at the node, moved along x by its x (an offset).
        val node = target.nodeId.takeIf { it >= 0 }?.let { navigation.getNode(it).position }
        val x = if (node != null) node.x + (if (target.x.isNaN()) 0f else target.x) else target.x
        if (!x.isNaN()) {
            val z = if (node != null) node.y else if (target.z.isNaN()) arenaActor.worldZ else target.z
            add(CommandGo(Vector2(x, z)).also {
                it.withStop = true
                it.exact = true
            })
        }
        // The target's own script runs next, with this command's flags (as GoTargetAnimalScript
        // hands them on), then this command ends.
        enqueueCallback {
            // Arrived: the activity the human was going to is now the one it is in.
            val activity = activityName
            if (activity != null && arenaActor.goingActivity == activity) arenaActor.enterGoingActivity()
            target.attach(arenaActor)
            target.createScript()?.let { (it as? ScriptArenaActor)?.setFlags(getFlags()); add(it) }
            enqueueStop()
        }
    }

    override fun doFinish() {
        super.doFinish()
        (arenaActor as? HumanActor)?.let { if (it.target === target) it.target = null }
        // The part has ended: its activity is over and the human is free again.
        (activityName ?: interactionKey)?.let { key ->
            if (arenaActor.activity == key || arenaActor.goingActivity == key) arenaActor.finishActivity()
        }
        interactionKey?.let { key -> (arenaActor as? HumanActor)?.let { if (it.isReservedFor(key)) it.release() } }
        onFinish?.invoke()
    }
}
