/*
 * Runs the cat's tree climb. With direction2 1 the cat climbs up, loops the idle animation and
 * climbs down. Otherwise it plays a single climb that catches a bird. While idling, the cat is
 * attached to the tree skeleton's "cat" slot and hidden. Climbing down or finishing detaches it
 * and places it at the tree bone's position. A "tree_shake" event drops the queued idle loops, so
 * the cat comes down sooner.
 */
package yo.nativeland.village.cat

import rs.core.Direction
import rs.core.log
import rs.lib.mp.math.Vector2
import yo.lib.mp.gl.landscape.arena.EndScriptCommand
import yo.lib.mp.gl.landscape.arena.EventHub
import yo.lib.mp.gl.landscape.arena.command.Command
import yo.lib.mp.gl.landscape.parts.skeleton.AnimationRequest

class CatOnTree : CatScript("CatOnTree"), EventHub.Listener<EventHub.Event> {
    /**
     * Captured in doStart before any animation runs. detachPosition uses it to undo the offset of
     * the cat's own bone.
     */
    private lateinit var idleBonePos: Vector2
    /**
     * Makes setAttached a no-op on repeated values, so only the first of several idle commands
     * attaches the cat.
     */
    private var isAttached = false

    override fun doStart() {
        idleBonePos = arenaActor.getBonePosition("character6")
        if (direction2 == 1) {
            addCommand(TreeAnimCommand("scene/tree/up"))
            // nextInt(5, 7) yields 5 or 6, and the inclusive range 0..n adds one more, giving 6 or
            // 7 idle loops.
            val n = random.nextInt(5, 7)
            for (i in 0..n) {
                addCommand(TreeAnimCommand("scene/tree/idle"))
            }
            addCommand(TreeAnimCommand("scene/tree/down"))
        } else {
            addCommand(TreeAnimCommand("scene/tree/up_catch_bird"))
        }
        addCommand(EndScriptCommand())
    }

    override fun doDispose() {
        animationProvider.unsubscribeAll(this)
    }

    override fun onEvent(event: EventHub.Event) {
        handleEvent(event)
    }

    fun handleEvent(event: EventHub.Event) {
        if (isDebug || arenaActor.isTraceEnabled) {
            log("===${actor.name}.onEvent(${event.name})")
        }
        // Removes only pending commands that are idle TreeAnimCommands, leaving up, down and
        // EndScriptCommand in place.
        when (event.name) {
            "tree_shake" -> commandProcessor.removeAll { it is TreeAnimCommand && it.getAnimName() == "scene/tree/idle" }
        }
    }

    override fun doInit() {
        animationProvider.subscribe("tree_shake", this)
    }

    /**
     * All work is queued once in doStart, so nothing is added on think.
     */
    override fun onThink() {
        return
    }

    /**
     * Detaches the cat if the script ends while it is still in the tree. After a normal climb down
     * the isAttached guard makes this do nothing.
     */
    override fun doFinish() {
        setAttached(false)
    }

    private fun setAttached(v: Boolean) {
        if (v == isAttached) {
            return
        }
        isAttached = v
        val controller = village.tree.skeleton.spineObject
            ?: throw IllegalArgumentException("Required value was null.")
        if (v) {
            val offset = attachOffset
            // The second scale argument is the actor-to-tree scale ratio, negated. The offset is
            // passed in the arguments after it.
            controller.attachActorToSlot(
                "cat",
                "cat",
                0f,
                -actor.scale / village.treeActor.scale,
                0f,
                0f,
                0f,
                offset.data[0],
                offset.data[1],
                0f,
                true,
                actor
            )
            actor.isVisible = false
        } else {
            // A disposed actor is not moved or shown, but the slot is still cleared.
            if (!actor.isDisposed) {
                actor.setWorldPositionXY(detachPosition)
                actor.isVisible = true
            }
            controller.removeSkeletonFromSlot("cat")
        }
    }

    private val attachOffset: Vector2
        get() {
            val boneOffset = Vector2(-2f, -1.0f)
            // Example: with bone position (10, 20) and tree scale 2, the offset (-2, -1) gives (8,
            // 19) and then (16, 38).
            return arenaActor.findBone("character6").position.add(boneOffset).mul(village.tree.skeleton.scale)
        }

    private val detachPosition: Vector2
        get() {
            val catPos = Vector2(32f, 134f)
            val treeCatBoneGlobalPos = village.tree.skeleton.getBoneGlobalPosition("cat")
            // Works on a copy, so the stored idleBonePos keeps its unmirrored x for later calls.
            val idleCatBoneGlobalPos = idleBonePos.copy()
            // mirror the idle bone offset to the side the cat faces
            idleCatBoneGlobalPos.data[0] = idleCatBoneGlobalPos.data[0] * Direction.sign(arenaActor.direction)
            // Example: an idle bone x of 50 when facing sign is -1 becomes -50. The result is the
            // tree's "cat" bone minus (-50, y) plus (32, 134).
            return treeCatBoneGlobalPos.subtract(idleCatBoneGlobalPos).add(catPos)
        }

    inner class TreeAnimCommand(animName: String) : Command() {
        private val animName: String
        private val actionName: String

        init {
            this.animName = animName
            actionName = "action($animName)"
        }

        override fun onStart() {
            val request = AnimationRequest(animName)
            this@CatOnTree.animationController.setAnimation(0, request)
            // Idle attaches, down detaches and up shows the target. The animation itself is set in
            // every case.
            when (animName) {
                "scene/tree/down" -> {
                    setAttached(false)
                }

                "scene/tree/idle" -> {
                    setAttached(true)
                }

                "scene/tree/up" -> {
                    target.isVisible = true
                }
            }
        }

        override fun onTick(delta: Float) {
            updateTrack(0, delta) {
                require(this@CatOnTree.spineState.isValid)
                // Only the climbs that end on the ground reverse direction2, so the cat leaves
                // facing the other way.
                if (animName == "scene/tree/down" || animName == "scene/tree/up_catch_bird") {
                    this@CatOnTree.direction2 = Direction.flip(this@CatOnTree.direction2)
                }
            }

        }

        fun getAnimName() = animName

        override fun getLabel(): String {
            return actionName
        }
    }
}
