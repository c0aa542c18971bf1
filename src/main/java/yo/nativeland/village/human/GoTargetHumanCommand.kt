package yo.nativeland.village.human

import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.ArenaObstacle
import yo.nativeland.village.commands.CommandGo

/**
 * Walks the human to an obstacle (an interaction's part, a house target) and hands it over: the
 * actor attaches to the obstacle and runs the script the obstacle gives.
 */
class GoTargetHumanCommand(private val target: ArenaObstacle) : HumanAction("go_target") {
    private var interactionKey: String? = null
    private var activityName: String? = null
    private var targetIndex = -1
    private var startAnimation: String? = null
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

    fun startAnimation(name: String?) {
        startAnimation = name
    }

    fun setOnFinish(callback: (() -> Unit)?) {
        onFinish = callback
    }

    override fun doStart() {
        super.doStart()
        activityName?.let { arenaActor.goingActivity = it }
        startAnimation?.let { addPlay(it) }
        val x = target.x
        if (!x.isNaN()) {
            val z = if (target.z.isNaN()) arenaActor.worldZ else target.z
            add(CommandGo(Vector2(x, z)).also {
                it.withStop = true
                it.exact = true
            })
        }
        enqueueCallback { attachTo(target) }
        enqueueStop()
    }

    override fun doFinish() {
        super.doFinish()
        onFinish?.invoke()
    }
}
