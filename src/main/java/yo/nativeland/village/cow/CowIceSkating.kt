/*
 * Runs the cow's looping ice-skating routine for up to three loops, with the pig sometimes joining
 * as judge. doStart shows and places the cow, walking it in from past the edge x when needed. Each
 * onThink queues turns and random skate routines, and onEnd queues the exit. Every animation is
 * queued as a skate sound command, and position and direction changes are queued as actions so
 * they happen in order between animations.
 */
package yo.nativeland.village.cow

import kotlin.random.Random
import rs.core.util.StringUtil
import rs.lib.mp.math.Vector2
import rs.lib.mp.script.ScriptRunnable
import yo.lib.mp.gl.landscape.arena.ArenaLevel
import yo.nativeland.village.DogActivity
import yo.nativeland.village.VillageArena
import yo.nativeland.village.commands.CommandGo
import yo.nativeland.village.human.SkateSoundHelper
import yo.nativeland.village.pig.PigActor
import yo.nativeland.village.pig.SkatesJudge

class CowIceSkating : DogActivity("cowIceSkating") {
    /**
     * Created on first use, which is the loadSounds call in doStart.
     */
    val human: SkateSoundHelper by lazy { createHuman(this) }

    init {
        setLooping(true)
        setMaxLoops(3)
        setProbability(0.5F)
    }

    private val cow: Cow
        get() = actor as Cow

    val villageArena: VillageArena
        get() = arena as VillageArena

    private val companionPig: PigActor
        get() = villageArena.pig

    private fun attachSkates() {
        for (i in 1..4) {
            cow.spineObject2.setAttachment("skate_$i", "skate")
        }
    }

    override fun playAnimation(name: String) {
        val sound = SkateSoundHelper.SkateSoundCommand(human, name)
        addCommand(sound)
    }

    override fun onEnd() {
        // The exit assumes onThink left the cow facing direction 2; otherwise check throws.
        check(cow.direction == 2)
        val i = cow.getAdjustedDirection(2)
        addAction { setWorldXToStart(this, it) }
        playAnimation("skates/end")
        addAction { skateAcross(this, i, it) }
        val go = CommandGo()
        go.setLeadingLeg(i)
        go.setFinishOnly(true)
        addCommand(go)
    }

    override fun onThink() {
        cow.setWorldX(SKATE_AREA_SIZE.values[0])
        // The pig gets a 50% chance to start judging only on the first loop, and only if it is
        // hidden.
        if (!companionPig.isShown && loopIndex == 0 && Random.nextFloat() < 0.5F) {
            companionPig.startScript(SkatesJudge())
        }
        if (lastDirection != 1) {
            addAction { faceRight(this, it) }
            playAnimation("skates/turn")
        }
        playAnimation(SKATE_ANIMS.random())
        addAction { faceLeft(this, it) }
        playAnimation("skates/turn")
        playAnimation(SKATE_ANIMS.random())
    }

    override fun doStart() {
        human.loadSounds()
        if (!cow.isShown) {
            cow.show()
        }
        cow.setDirection(1)
        cow.setGrazeEnabled(false)
        cow.clearTrack(0)
        // Start mode 1 only places the cow at the rink position and returns, skipping the skates
        // and the walk in.
        if (isStartMode(1)) {
            cow.setWorldPositionXZ(SKATE_AREA_SIZE)
            return
        }
        cow.setWorldZ(SKATE_AREA_SIZE.values[1])
        cow.setSpot(ArenaLevel.Spot.ICE_RINK.id)
        attachSkates()
        val startX = SKATE_AREA_SIZE.values[0] + cow.pixelScale * 1572F
        val edgeX = cow.getEdgeX(2)
        if (startX > edgeX) {
            cow.setWorldX(startX)
        } else {
            val trackIndex = cow.getAdjustedDirection(1)
            val offsets = cow.legOffsets
            checkNotNull(offsets)
            val offset = (offsets.valueAt(trackIndex) as Number).toFloat()
            val distance = cow.walkDistance
            // Places the cow a whole number of walk distances past startX, plus the leg offset, so
            // the CommandGo back to startX covers full strides. Example: startX 1136.5, edgeX 1500
            // and walkDistance 100 give 4 strides, so x is 1536.5 plus the offset.
            cow.setWorldX(startX + distance * (((edgeX - startX) / distance).toInt() + 1) + offset)
            val go = CommandGo(startX)
            go.setLeadingLeg(trackIndex)
            addCommand(go)
        }
        playAnimation("skates/start")
    }

    companion object {
        private val SKATE_AREA_SIZE = Vector2(940F, 1070F)
        private val SKATE_ANIMS = StringUtil.numberedNames("skates/default_", 5, 1)
        private fun setWorldXToStart(skating: CowIceSkating, script: ScriptRunnable) {
            skating.cow.setWorldX(SKATE_AREA_SIZE.values[0])
        }

        private fun skateAcross(skating: CowIceSkating, leg: Int, script: ScriptRunnable) {
            val x = SKATE_AREA_SIZE.values[0] + skating.cow.pixelScale * 1819.9F
            skating.cow.setWorldX(x)
            skating.cow.clearTrack(0)
            skating.attachSkates()
            skating.cow.setDirectionSet(false)
            skating.cow.setDirectionIndex(leg)
        }

        private fun faceRight(skating: CowIceSkating, script: ScriptRunnable) {
            skating.cow.setDirection(1)
        }

        private fun faceLeft(skating: CowIceSkating, script: ScriptRunnable) {
            // X is set before the direction flips, so directionSign is still the one for facing
            // right.
            skating.cow.setWorldX(SKATE_AREA_SIZE.values[0] + skating.cow.pixelScale * 2948F * skating.cow.directionSign)
            skating.cow.setDirection(2)
        }

        private fun createHuman(skating: CowIceSkating): SkateSoundHelper {
            return SkateSoundHelper(skating.villageArena)
        }
    }
}
