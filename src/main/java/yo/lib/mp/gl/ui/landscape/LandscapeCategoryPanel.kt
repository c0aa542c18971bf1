/*
 * Shows one button per action category in a scrollable row, followed by a half-transparent
 * backdrop. rebuildButtons creates the buttons in category order and then reselects the button
 * matching panel.selectedCategoryId. A click marks its button selected and writes the category id
 * back to the panel, and a selection change scrolls that button into view. updateDisplay validates
 * the content, copies its height, and configures the layout with one column per button.
 */
package yo.lib.mp.gl.ui.landscape

import rs.core.system.SystemInfo
import rs.lib.mp.gl.ui.AlphaSkin
import rs.lib.mp.gl.ui.RsButton
import rs.lib.mp.gl.ui.LayoutWidget
import rs.lib.mp.ui.Backdrop
import rs.lib.mp.ui.LayoutContainer
import rs.lib.mp.ui.layout.ContainerLayout
import rs.lib.mp.ui.layout.RowLayout
import yo.lib.mp.model.landscape.ui.LandscapeActionCategory

class LandscapeCategoryPanel(private val panel: LandscapeActionsPanel) : LayoutWidget() {
    private var selectedButton: LandscapeActionButton? = null
    private var selectedSubButton: LandscapeActionButton? = null
    private var buttonWidth = 0f
    private val buttonCount: Int
        get() {
            return buttonsContainer.children.size
        }
    private val iconSize: Float
        get() {
            return panel.getIconSize()
        }
    private val padding: Float
        get() {
            return panel.padding
        }
    /**
     * Built on first use, which happens in init. It is two icon sizes tall, with its skin at alpha
     * 0.5 keyed to "color".
     */
    private val categoryScroll by lazy {
        val result = Backdrop()
        with(result) {
            setDefaults()
            height = iconSize * 2
            val skin = AlphaSkin()
            skin.setAlpha(0.5f)
            skin.setColorKey("color")
            setBackground(skin)
        }
        result
    }

    private val buttonsContainer: LayoutContainer = LayoutContainer(ContainerLayout().apply{
        fill = true
    })

    init {
        isInteractive = true
        isClickable = true
        val row = RowLayout()
        row.alignment = 7
        val incLayout = LayoutContainer(row)
        incLayout.name = "category-container"
        incLayout.addChild(buttonsContainer)
        // The buttons are added before the backdrop, so the row shows them first.
        incLayout.addChild(categoryScroll)
        content = incLayout
    }

    private fun selectCategory(button: LandscapeActionButton, category: LandscapeActionCategory, it: RsButton) {
        // Only one category button stays selected at a time.
        selectedButton?.selected = false
        button.selected = true
        selectedButton = button
        panel.selectedCategoryId = category.id
    }

    private fun scrollToButton(button: LandscapeActionButton, selected: Boolean) {
        if (!selected) return
        // The index counts children of buttonsContainer, which has one button per category.
        val index = buttonsContainer.children.indexOf(button)
        layout.scrollToIndex(index)
        selectedSubButton = button
    }

    override fun isDisabled(): Boolean {
        return super.isDisabled()
    }

    override fun onEnabledChanged(enabled: Boolean) {
        if (isDisabled() == enabled) return
        if (!enabled) {
            super.onEnabledChanged(false)
        } else {
            // The selected category button is preferred, then the last scrolled-to button, then
            // the first child.
            val button = selectedButton ?: selectedSubButton ?: buttonsContainer.children[0] as RsButton
            button.onEnabledChanged(true)
        }
        invalidateLayout()
    }

    override fun doInit() {
        super.doInit()
        with(layout) {
            setLayoutName("LandscapeActionsCategory")
            scrollable = true
            setClipped(true)
            isAnimated = false
        }
    }

    fun rebuildButtons() {
        val categories = panel.actionsModel.categories
        buttonsContainer.removeChildren()
        // With no categories, the container is left empty and no button is selected.
        if (categories.isEmpty()) return
        for(category in categories) {
            // Category buttons are made at scale 1.4 on tablets and 1.2 elsewhere. Their names are
            // "button-" plus the id.
            val button = panel.createActionButton(category.iconName, if (SystemInfo.isTablet) 1.4f else 1.2f)
            button.clicked.add { f -> selectCategory(button, category, f) }
            button.selectionChangedSignal.add { selected -> scrollToButton(button, selected) }
            button.name = "button-${category.id}"
            button.validate()
            // The last button's width is used as the cell width for every button.
            buttonWidth = button.width
            buttonsContainer.addChild(button)
        }
        selectCurrentButton()
        invalidateLayout()
    }

    fun selectCurrentButton() {
        val categories = panel.actionsModel.categories
        // The category index is used as a child index, which relies on rebuildButtons creating one
        // button per category in the same order. An unknown id selects the first button but leaves
        // panel.selectedCategoryId unchanged.
        var index = categories.indexOfFirst { it.id == panel.selectedCategoryId }
        if (index == -1) index = 0
        if (buttonsContainer.children.isEmpty()) return
        selectedButton?.selected = false
        val button = buttonsContainer.children[index] as LandscapeActionButton
        button.selected = true
        selectedButton = button
    }

    override fun updateDisplay() {
        if (stage == null) return
        if (width == 0f) return
        contentContainer.width = width
        // The children are validated before the content container, so its height reflects them
        // before being copied into this widget.
        buttonsContainer.validate()
        categoryScroll.validate()
        contentContainer.validate()
        height = contentContainer.height
        val layout = this.layout
        // Row count and columns both equal buttonCount, which lays the buttons out as a single
        // line.
        layout.setRowCount(buttonCount)
        layout.setCellWidth(buttonWidth)
        layout.spacing = 0f
        layout.columns = buttonCount
        val pad = padding
        layout.setAvailableWidth(width - pad * 2)
        if (layout.contentWidth < layout.minWidth) {
            layout.contentWidth = layout.minWidth
        }
    }
}
