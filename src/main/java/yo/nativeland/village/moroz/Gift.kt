/*
 * Builds the gift actor that a visitor drops and follows its state from DROPPING through
 * WAITING_FOR_UNWRAP to UNWRAPPING, along with the skin its variant selects. GiftDrop is a
 * blocking obstacle placed at the gift's x and level. Releasing it marks the gift as waiting, and
 * touching it marks it as unwrapping, after which the obstacle is no longer active. Its script
 * comes from a factory that any of several aliases can set.
 */
package yo.nativeland.village.moroz

import rs.core.util.NameUtil
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.lib.mp.gl.landscape.arena.ArenaObstacle

class Gift(arena: ArenaActorState) : ArenaActor(arena) {

    companion object {
        /**
         * variant indexes giftSkins.
         */
        private val giftSkins = NameUtil.makeSequence("gift_", 6, 1)
        /**
         * These are the variants a dropped gift picks from; each one is used as an index into
         * giftSkins.
         */
        val giftIndices = arrayOf(0, 1, 3, 5, 4)
        val flyFrames = NameUtil.makeSequence("gift_santa_fly_", 2, 1)
        fun getFlyAnimNames() = flyFrames

        private val starNames: Array<String> by lazy {
            buildList {
                for (i in 1..24) {
                    // Frame 1 gets no number, so the names run star, star2 and so on up to star24.
                    val frame = if (i == 1) "" else i.toString()
                    add("star$frame")
                }
            }.toTypedArray()
        }
    }

    enum class GiftState {
        UNDEF,
        DROPPING,
        WAITING_FOR_UNWRAP,
        UNWRAPPING,
        AIR
    }

    var variant: Int = 0
        set(value) {
            if (field == value) {
                return
            }
            field = value
            setSkin(giftSkins[value])
        }

    var state: GiftState = GiftState.UNDEF
        /**
         * Renamed on the JVM because setState below would otherwise have the same signature as
         * this default setter.
         */
        @JvmName("assignState") set
    fun setState(value: GiftState) { state = value }
    fun setIndex(value: Int) { variant = value }
    fun getIndex(): Int = variant

    init {
        // The variant setter runs only on assignment and skips equal values, so the skin for the
        // starting variant 0 has to be set here.
        setSkin(giftSkins[variant])
        name = "gift"
        setAtlasName("moroz")
        setSkinName("moroz")
        setSkinNames(arrayOf("gift.skel"))
        setIdleAnimation("idle")
        scale = 0.15f
        isZOrderUpdateEnabled = true
        isInteractive = false
    }

    override fun attachToParent() {
        landscapePart.container.addChild(this)
    }

    /** The gift's own animation, played as its drop begins. */
    fun dropAnimationName(): String = "idle"

    val isWaitingForUnwrap: Boolean
        get() = state == GiftState.WAITING_FOR_UNWRAP

    override fun updateLight() {
        super.updateLight()
        applyLightColor(starNames)
    }

    abstract class GiftDrop(private val gift: Gift) : ArenaObstacle() {

        init {
            x = gift.worldX
            levelId = gift.levelId
            // The obstacle sits on the gift's level and x, one unit of z past the gift, facing the
            // same way.
            z = gift.worldZ + 1.0f
            isDynamic = true
            direction = gift.direction
        }

        override fun isBlocking(): Boolean {
            return true
        }

        override fun isActive(): Boolean {
            // False only while the gift is being unwrapped.
            return gift.state != GiftState.UNWRAPPING
        }

        override fun onRelease() {
            gift.state = GiftState.WAITING_FOR_UNWRAP
        }

        override fun onTouch() {
            gift.state = GiftState.UNWRAPPING
        }

        // The script the receiver runs at the drop; callers name its setter four ways.
        private var scriptFactory: (() -> ScriptRunnable)? = null
        fun setScriptFactory(factory: () -> ScriptRunnable) { scriptFactory = factory }
        fun setCommandFactory(factory: () -> ScriptRunnable) = setScriptFactory(factory)
        fun setActivityFactory(factory: () -> ScriptRunnable) = setScriptFactory(factory)
        var commandLine: (() -> ScriptRunnable)?
            get() = scriptFactory
            set(value) { scriptFactory = value }
        /**
         * Returns null when no factory has been set.
         */
        override fun createScript(): ScriptRunnable? = scriptFactory?.invoke()

        // The drop point, under the callers' names.
        @JvmName("setDropTargetX") fun setTargetX(value: Float) { x = value }
        @JvmName("dropTargetX") fun targetX(): Float = x
        fun setStartX(value: Float) { x = value }
        fun getStartX(): Float = x
        var dropX: Float
            get() = x
            set(value) { x = value }

    }
}
