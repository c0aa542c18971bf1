/*
 * Sets up the village tree as a non-interactive Spine actor and starts its animations. initSpine
 * registers the tree's sound events and tints the shadow slot with the VillageArena shadow colour.
 * It then plays "idle" on track 0 and layers "idle_storm" on track 1 at zero weight, which
 * TreeLandscapePart later drives from the wind. The companion object supplies the tree height that
 * TreeLandscapePart uses to offset the wind actor.
 */
package yo.nativeland.village.tree

import rs.core.Point
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.ArenaActorState
import yo.nativeland.village.VillageArena

class TreeActor(arena: ArenaActorState) : ArenaActor(arena) {
	init {
		setName("tree")
		setIdleAnimation("idle")
		setSortName("grandpa")
        skinName = "grandpa"
		setSkinNames(arrayOf("tree.skel"))
		setTexturePath("tree")
		setInteractive(false)
        setScale(0.78124994f)
	}

	override fun initSpine() {
        val spine = spineObject
		val data = spine.stateData

        // Each call adds one "snd" event, and several calls share the mega names.
        data.addEvent("kick_tree", 57, "snd")
        data.addEvent("shake_apple_tree", 63, "snd")
        data.addEvent("shake_apple_tree_mega", 70, "snd")
        data.addEvent("shake_apple_tree_mega", 80, "snd")
        data.addEvent("shake_apple_tree_mega", 90, "snd")
        data.addEvent("shake_apple_tree_mega", 100, "snd")
        data.addEvent("shake_apple_tree_mega", 112, "snd")
        data.addEvent("shake_apple_tree_mega", 117, "snd")
        data.addEvent("shake_apple_tree_mega2", 69, "snd")
        data.addEvent("shake_apple_tree_mega2", 79, "snd")
        data.addEvent("shake_apple_tree_mega2", 89, "snd")
        data.addEvent("shake_apple_tree_mega2", 99, "snd")
        data.addEvent("shake_apple_tree_mega2", 111, "snd")
        data.addEvent("shake_apple_tree_mega2", 116, "snd")

        spine.setDefaultMix(0.25f)
        spine.isPlaying = true
        spine.skeleton.setToSetupPose()
        // Throws ClassCastException unless the actor state is a VillageArena.
        spine.setSlotColor4("tree_shadow", (actorState as VillageArena).shadowColor)

		val state = spine.state
		state.setAnimation(0, "idle", true)
        // At alpha 0 the storm layer has no visible effect until wind sets its weight.
        state.setAnimation(1, "idle_storm", true).alpha = 0f
        // A zero-time update applies both tracks before the actor is made visible.
        spine.update(0f)
        isVisible = true
	}

	companion object {
		val defaultPosition = Point(-700f, -400f)
		private val treeHeight = 59f

		fun getX(): Float = defaultPosition.x

		fun getTreeHeight(): Float {
			return treeHeight
		}
	}
}
