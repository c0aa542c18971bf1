/*
 * Tests LandscapeActionsPanel on a minimal landscape that records each action it is asked to run.
 * Each test builds the panel over the grandpa and guests categories, whose actions are free or
 * paid and either normal or for development only. Buttons are tapped by dispatching a down touch
 * and an up touch near the button's world position. The checks cover running free actions, the
 * dialog for locked paid actions, the twelve-hour unlock, which actions populate shows, switching
 * category, reading a real manifest, wrapping buttons over lines, and the lock icon after a button
 * is re-added.
 */
package yo.lib.mp.gl.ui.landscape

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.Clock
import rs.core.MpLogger
import rs.core.time.Ticker
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Graphics
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.Stage
import rs.lib.mp.pixi.TouchEvent
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.core.ActorContext
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.view.screen.YoWindowScreen
import yo.lib.mp.model.landscape.LandscapeActions
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeManifest
import yo.lib.mp.model.landscape.ui.LandscapeAction
import yo.lib.mp.model.landscape.ui.LandscapeActionCategory
import yo.lib.mp.model.landscape.ui.LandscapeActionsJson

class LandscapeActionsPanelTest {
    /**
     * A landscape that only sets an actor context on init and records every action id and
     * argument, accepting each one.
     */
    private class TestLandscape : Landscape("test") {
        val chosen = ArrayList<Pair<String, String?>>()

        override fun doInit() {
            setActorContext(ActorContext(this))
        }

        override fun onAction(actionId: String, argument: String?): Boolean {
            chosen.add(actionId to argument)
            return true
        }
    }

    /**
     * axe and figure_skate are free and artist is paid. test_grandpa shows only in development
     * mode, and figure_skate carries the argument "grandpa".
     */
    private val grandpa = LandscapeActionCategory("grandpa", "grandpa", listOf(
        LandscapeAction("axe", false, false, null),
        LandscapeAction("figure_skate", false, false, "grandpa"),
        LandscapeAction("artist", true, false, null),
        LandscapeAction("test_grandpa", false, true, null),
    ))
    private val guests = LandscapeActionCategory("guests", "ufo", listOf(LandscapeAction("ufo_flight", true, false, null)))
    private val landscape = TestLandscape()
    private val screen = YoWindowScreen()
    private val stage = Stage()

    /**
     * Initialises and attaches the landscape with the given actions, then puts the panel under the
     * screen on the stage. By default both categories are used, with grandpa first.
     */
    private fun panel(actions: LandscapeActions = LandscapeActions(listOf(grandpa, guests))): LandscapeActionsPanel {
        landscape.init(LandscapeContext(Clock.now()), LandscapeInfo("test", LandscapeManifest(actions)), Renderer(), stage, "")
        landscape.attach()
        val panel = LandscapeActionsPanel(landscape, screen)
        stage.addChild(screen)
        screen.addChild(panel)
        return panel
    }

    private fun button(panel: LandscapeActionsPanel, name: String): LandscapeActionButton =
        panel.actionsContainer.contentContainer.children.first { it.name == name } as LandscapeActionButton

    private fun ids(panel: LandscapeActionsPanel) = panel.actionsContainer.contentContainer.children.map { it.name }

    /**
     * Dispatches a down touch and then an up touch at one unit past the x and y read from the
     * target's world transform.
     */
    private fun tap(target: DisplayObject) {
        target.updateWorldTransform()
        val x = target._worldTransform[4] + 1f
        val y = target._worldTransform[5] + 1f
        target.getOnMotion().dispatch(TouchEvent(TouchEvent.DOWN, x, y))
        target.getOnMotion().dispatch(TouchEvent(TouchEvent.UP, x, y))
    }

    /**
     * Resets the development flag, which one test turns on, so it cannot leak into later tests.
     */
    @After
    fun tearDown() {
        MpLogger.rd = false
    }

    @Test
    fun aTapOnAFreeActionReachesTheLandscape() {
        val panel = panel()
        tap(button(panel, "figure_skate"))
        assertEquals(listOf("figure_skate" to "grandpa"), landscape.chosen)
    }

    @Test
    fun aPaidActionOnTheFreeLicenceOpensTheDialogAndDoesNotRun() {
        val panel = panel()
        tap(button(panel, "artist"))
        Ticker.main.tick(16)
        assertTrue(landscape.chosen.isEmpty())
        val dialog = checkNotNull(screen.getUiFactory().dialogs.lastDialog)
        assertTrue(dialog.isShown && dialog.isModal && !dialog.isCancelable)
    }

    @Test
    fun paidActionsAreLockedUnlessUnlockedWithinTwelveHours() {
        val panel = panel()
        assertTrue(button(panel, "artist").paid)
        assertFalse(button(panel, "axe").paid)
        // Setting the timestamp under artist's unlock key clears its paid flag on the next
        // populate. After the clock moves on twelve hours, the same timestamp no longer clears it.
        landscape.info.setGmtTimestamp(grandpa.actions[2].unlockedTimestampKey)
        panel.actionsContainer.populateActions()
        assertFalse(button(panel, "artist").paid)
        Clock.advance(12 * 3600 * 1000L)
        panel.actionsContainer.populateActions()
        assertTrue(button(panel, "artist").paid)
        // An id that no category holds is never locked.
        val isActionLocked = LandscapeActionsContainer::class.java.getDeclaredMethod("isActionLocked", String::class.java)
        isActionLocked.isAccessible = true
        assertEquals(false, isActionLocked.invoke(panel.actionsContainer, "unknown"))
    }

    @Test
    fun populateSkipsUnavailableAndDevelopmentActions() {
        // An unavailable axe is left out by populate. test_grandpa appears only after the
        // development flag is set and the list is rebuilt.
        grandpa.actions[0].setAvailable(false)
        val panel = panel()
        assertEquals(listOf("figure_skate", "artist"), ids(panel))
        MpLogger.rd = true
        panel.actionsContainer.populateActions()
        assertEquals(listOf("figure_skate", "artist", "test_grandpa"), ids(panel))
    }

    @Test
    fun aCategoryTapShowsThatCategorysActions() {
        val panel = panel()
        // Category buttons are found by the name "button-" plus the category id, anywhere in the
        // panel's tree.
        tap(checkNotNull(findByName(panel.categoryPanel, "button-guests")))
        assertEquals("guests", panel.selectedCategoryId)
        assertEquals(listOf("ufo_flight"), ids(panel))
    }

    @Test
    fun theVillageManifestFillsThePanel() {
        // Builds the actions from the "actions" object of the village manifest resource. grandpa
        // is then the selected category, axe shows, test_grandpa does not, and artist is paid.
        val text = checkNotNull(javaClass.getResource("/landscape/village/manifest.json")).readText()
        val panel = panel(LandscapeActionsJson.read(Json.parseToJsonElement(text).jsonObject.getValue("actions").jsonObject))
        assertEquals("grandpa", panel.selectedCategoryId)
        assertTrue("axe" in ids(panel) && "test_grandpa" !in ids(panel))
        assertTrue(button(panel, "artist").paid)
    }

    /**
     * One category of `count` free, normal actions named a1 upward.
     */
    private fun manyActions(count: Int) =
        LandscapeActions(listOf(LandscapeActionCategory("many", "many", (1..count).map { LandscapeAction("a$it", false, false, null) })))

    @Test
    fun nineButtonsOverTwoLinesAllShow() {
        val panel = panel(manyActions(9))
        val container = panel.actionsContainer
        val buttonWidth = container.contentContainer.children[0].width
        // At four and a half button widths the test expects the container height to equal twice
        // the button width, with every button's y above that height.
        panel.width = buttonWidth * 4.5f
        panel.validate()
        assertEquals(buttonWidth * 2, container.height, 0f)
        assertTrue(container.contentContainer.children.all { it.y < container.height })
    }

    @Test
    fun aPanelNarrowerThanOneButtonStillLaysOut() {
        val panel = panel(manyActions(3))
        val container = panel.actionsContainer
        val buttonWidth = container.contentContainer.children[0].width
        // At half a button wide the layout must still complete, and the three buttons again give a
        // height of twice the button width.
        panel.width = buttonWidth / 2
        panel.validate()
        assertEquals(buttonWidth * 2, container.height, 0f)
    }

    @Test
    fun enablingTheContainerWithNoAvailableButtonWorks() {
        // Every grandpa action is unavailable, so the container has no buttons when it is disabled
        // and then enabled again.
        grandpa.actions.forEach { it.setAvailable(false) }
        val panel = panel(LandscapeActions(listOf(grandpa)))
        assertEquals(emptyList<String>(), ids(panel))
        panel.actionsContainer.setEnabled(false)
        panel.actionsContainer.setEnabled(true)
        assertFalse(panel.actionsContainer.isDisabled())
    }

    @Test
    fun aButtonAddedToTheStageAgainShowsNoStaleLockIcon() {
        val panel = panel()
        val artist = button(panel, "artist")
        val parent = checkNotNull(artist.parent)
        // After the button is removed and re-added and its paid flag is cleared, it must hold
        // exactly one lock icon, and that icon must be hidden. A lock icon is taken to be a child
        // container that holds a Graphics.
        parent.removeChild(artist)
        parent.addChild(artist)
        artist.setPaid(false)
        artist.validate()
        val lockIcons = artist.children.filter { it is DisplayContainer && it.children.any { c -> c is Graphics } }
        assertEquals(1, lockIcons.size)
        assertFalse(lockIcons.single().visible)
    }

    /**
     * Depth-first search that checks the root before its children, in order, and returns the first
     * display object with the given name.
     */
    private fun findByName(root: DisplayObject, name: String): DisplayObject? {
        if (root.name == name) return root
        if (root is rs.lib.mp.pixi.DisplayContainer) for (c in root.children) findByName(c, name)?.let { return it }
        return null
    }
}
