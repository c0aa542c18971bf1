package yo.lib.mp.gl.ui.landscape

import rs.lib.mp.gl.ui.LayoutWidget
import rs.lib.mp.pixi.Bitmap
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.ui.LayoutContainer
import rs.lib.mp.ui.layout.ContainerLayout
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.model.landscape.LandscapeActions
import yo.lib.mp.model.landscape.ui.LandscapeAction

/**
 * The landscape's actions panel: the row of category buttons over the buttons of the selected
 * category's actions. [screen] is the screen the panel sits on. A chosen action reaches the
 * landscape through [Landscape.runAction], the path a typed command takes as well.
 */
class LandscapeActionsPanel(val landscape: Landscape, val screen: DisplayContainer?) : LayoutWidget() {
    /** The landscape's actions, as its manifest declares them. */
    val actionsModel: LandscapeActions
        get() = landscape.info.getManifest().requireActions

    var padding: Float = 8f

    val categoryPanel = LandscapeCategoryPanel(this)

    val actionsContainer = LandscapeActionsContainer(this)

    /** The category whose actions are shown; setting it shows that category's actions. */
    var selectedCategoryId: String? = actionsModel.categories.firstOrNull()?.id
        set(value) {
            if (field == value) return
            field = value
            actionsContainer.populateActions()
        }

    private val onActionsChange: (Any?) -> Unit = { actionsContainer.populateActions() }

    init {
        name = "landscapeActionsPanel"
        val column = LayoutContainer(ContainerLayout())
        column.addChild(categoryPanel)
        column.addChild(actionsContainer)
        content = column
        categoryPanel.rebuildButtons()
        actionsContainer.populateActions()
        // The season and culture rules change which actions are available.
        landscape.onActionsChange.add(onActionsChange)
    }

    fun getIconSize(): Float = ICON_SIZE

    /** A button showing the icon of the action [id]. */
    fun createActionButton(id: String): LandscapeActionButton = createActionButton(id, 1f)

    /** A button showing the icon [iconName], at [scale] times the icon size. */
    fun createActionButton(iconName: String, scale: Float): LandscapeActionButton {
        val button = LandscapeActionButton()
        val icon = Bitmap()
        icon.name = iconName
        icon.width = ICON_SIZE * scale
        icon.height = ICON_SIZE * scale
        button.icon = icon
        button.setPadding(padding / 2)
        return button
    }

    fun onActionChosen(action: LandscapeAction) {
        landscape.runAction(action.id, action.argument)
    }

    override fun updateDisplay() {
        categoryPanel.width = width
        categoryPanel.validate()
        actionsContainer.y = categoryPanel.height
        actionsContainer.width = width
        actionsContainer.validate()
        height = actionsContainer.y + actionsContainer.height
    }

    override fun dispose() {
        landscape.onActionsChange.remove(onActionsChange)
        super.dispose()
    }

    companion object {
        const val ICON_SIZE = 32f
    }
}
