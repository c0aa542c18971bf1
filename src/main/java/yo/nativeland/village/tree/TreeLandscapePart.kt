/*
 * Shows the village tree as three Spine actors and keeps their wind effects in step with the
 * weather. The three actors are the tree, a wind-effects layer and an objects layer. createActor
 * must run before createLoadTask and addActor, because both read the lateinit actors. addActor
 * places all three at navigation node 8, shows or hides the swing for the season, and subscribes
 * to sky changes. Each sky change reruns updateWindAnimation, which weights the tree's storm track
 * and picks a looping seasonal wind animation whose speed grows with wind strength. removeActor
 * drops the subscription.
 */
package yo.nativeland.village.tree

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign
import rs.core.event.DeltaEvent
import rs.core.task.CompositeTask
import rs.core.task.Task
import rs.lib.mp.math.MathUtil
import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.nativeland.village.VillageArena
import yo.nativeland.village.VillageLandscape

class TreeLandscapePart : LandscapePart() {
	lateinit var tree: TreeActor
	lateinit var treeWind: SpineActor
	lateinit var treeObjects: SpineActor
    /**
     * Remembers the playing wind animation so a repeated choice only changes its speed.
     */
    private var currentWindAnim: String? = null
    private var swingEnabled = true
    private val season: String
        get() = landscape.context.moment.getSeasonId()

	/**
	 * Relies on createActor having set the lateinit actors first.
	 */
	override fun addActor() {
        container.addChild(tree)
        container.addChild(treeWind)
        container.addChild(treeObjects)
		val pos = villageArena.navigation.getNode(8).position
        tree.setWorldPositionXZ(pos)

        treeWind.setVisible(true)
        // The wind layer sits one tree height to the side of the trunk, on the side given by its
        // direction sign.
        treeWind.setWorldX(pos.values[0] - TreeActor.getTreeHeight() * treeWind.directionSign)
        treeWind.setWorldY(0f)
        // Both layers sit one Z unit away from the tree.
        treeWind.setWorldZ(pos.values[1] - 1f)

        treeObjects.setVisible(true)
        treeObjects.setWorldX(pos.values[0])
        treeObjects.setWorldY(0f)
        treeObjects.setWorldZ(pos.values[1] - 1f)

        tree.setSkin(season)
        // The swing is hidden in winter and shown in the other seasons.
        setSwing(season != "winter")

        val sun = landscape.actorContext.skyModel
        sun.onChange.add(::onSkyChange)

        updateWindAnimation()
	}

	private fun onSkyChange(e: DeltaEvent) {
		updateWindAnimation()
	}

	private fun updateWindAnimation() {
		val state = tree.spineObject.state
		// Track 1 holds the storm layer started in TreeActor.initSpine; without it nothing is
		// updated.
		val entry = state.getCurrent(1) ?: return

        val windStrength = getWindStrength()
        val direction = sign(landscape.context.windSpeed)
        // With zero wind speed, sign gives 0, so the storm weight is 0 and the wind layer takes
        // direction 2.
        entry.alpha = -direction * windStrength
        treeWind.setDirection(if (direction > 0f) 1 else 2)

        state.getCurrent(0)
        val season = season
        // Strength bands are below 0.2, below 0.333, below 0.666 and the rest; for example autumn
        // at 0.5 gives "autumn_storm_leaf2". Any other season falls to null.
        val targetAnimation = when {
            season == "autumn" && windStrength < 0.2f -> "calm_autumn"
            season == "autumn" && windStrength < 0.333f -> "autumn_storm_leaf"
            season == "autumn" && windStrength < 0.666f -> "autumn_storm_leaf2"
            season == "autumn" -> "autumn_storm_leaf3"
            season == "spring" && windStrength < 0.2f -> "calm_spring"
            season == "spring" && windStrength < 0.333f -> "spring_storm_flower"
            season == "spring" && windStrength < 0.666f -> "spring_storm_flower2"
            season == "spring" -> "spring_storm_flower3"
            season == "winter" && windStrength < 0.2f -> null
            season == "winter" && windStrength < 0.333f -> "winter_storm_snow"
            season == "winter" && windStrength < 0.666f -> "winter_storm_snow2"
            season == "winter" -> "winter_storm_snow3"
            else -> null
        }

        // No wind animation applies, as in winter below strength 0.2, so the track is cleared and
        // the next pick starts fresh.
        if (targetAnimation == null) {
            treeWind.clearTrack()
            currentWindAnim = null
            return
        }

        // Below 0.2 the animation plays at normal speed; above it, speed is 0.35 plus 1.2 times
        // MathUtil.normalize of the strength over 0.2..1.
        val timeScale = if (windStrength < 0.2f) 1f else 0.35f + MathUtil.normalize(windStrength, 0.2f, 1f) * 1.2f
        // Sky changes arrive often, so the looping animation is not restarted when it is already
        // current; only its speed follows the strength.
        if (currentWindAnim == targetAnimation) {
            treeWind.spineObject.state.getCurrent(0)?.timeScale = timeScale
            return
        }

        currentWindAnim = targetAnimation
        // The new animation replaces the old one at once, since the wind layer's default mix is 0.
        treeWind.playAnimation(targetAnimation, loop = true).timeScale = timeScale
	}

	/**
	 * All three actors load in one composite task.
	 */
	override fun createLoadTask(): Task = CompositeTask().apply {
		addOrNot(tree.loadAsync())
		addOrNot(treeWind.loadAsync { })
		addOrNot(treeObjects.loadAsync())
	}

	// Wind strength in 0..1, growing with the square of the wind speed
	fun getWindStrength(): Float {
		val windSpeed = abs(landscape.context.windSpeed)
        // Strength is clamped, so it reaches 1 at wind speed 15: 0.6125 × 225 / 137.8125 = 1. At
        // speed 10 the strength is 61.25 / 137.8125 ≈ 0.444.
        val strength = 0.6125f * (windSpeed * windSpeed) / 137.8125f
		return min(max(strength, 0f), 1f)
	}

	override fun disposeActor() {
        tree.spineObject.dispose()
        treeWind.spineObject.dispose()
        treeObjects.spineObject.dispose()
	}

	override fun createActor() {
		// Fills the lateinit fields that addActor, createLoadTask and disposeActor read.
		tree = TreeActor(villageArena)

		val treeWind = ArenaActor(villageArena)
		this.treeWind = treeWind
		treeWind.setName("tree_wind")
		treeWind.setSortName("grandpa")
        treeWind.skinName = "grandpa"
		treeWind.setSkinNames(arrayOf("tree_wind.skel"))
		treeWind.setTexturePath("tree")
		treeWind.setIdleAnimation("storm_leaf")
        treeWind.setScale(0.78124994f)
        treeWind.bounds.copyFrom(treeWind.contentBounds)
        // Zero mix makes wind animations switch without blending; the tree itself uses 0.25.
        treeWind.spineObject.setDefaultMix(0f)
        treeWind.spineObject.isPlaying = true
        // Culling is off, so the layer is not skipped by the bounds test.
        treeWind.spineObject.isUseCulling = false

		val treeObjects = ArenaActor(villageArena)
		this.treeObjects = treeObjects
		treeObjects.setName("tree_objects")
		treeObjects.setSortName("grandpa")
        treeObjects.skinName = "grandpa"
		treeObjects.setSkinNames(arrayOf("tree_objects.skel"))
		treeObjects.setTexturePath("tree")
		treeObjects.setScale(0.78124994f)
        treeObjects.bounds.copyFrom(treeObjects.contentBounds)
        treeObjects.spineObject.setDefaultMix(0f)
        treeObjects.spineObject.isPlaying = true
        treeObjects.spineObject.isUseCulling = false
	}

	val villageArena: VillageArena
		get() = (landscape as VillageLandscape).arena

    fun setSwing(enabled: Boolean) {
        // Records the choice, then sets both swing slots' attachments.
        swingEnabled = enabled
        val treeSkeleton = tree.spineObject
        treeSkeleton.setAttachment("swing", if (enabled) "swing" else "")
        treeSkeleton.setAttachment("swing2", if (enabled) "swing1" else "")
    }

    /** Shows the swing and gives the tree it hangs on. */
    fun swing(): TreeActor {
        // Forces the swing visible even in winter.
        setSwing(true)
        return tree
    }

	override fun removeActor() {
        container.removeChild(tree)
        container.removeChild(treeWind)
        container.removeChild(treeObjects)
		// Stops the objects layer's animation; the wind layer keeps its track.
		treeObjects.clearTrack()
        landscape.actorContext.skyModel.onChange.remove(::onSkyChange)
	}
}
