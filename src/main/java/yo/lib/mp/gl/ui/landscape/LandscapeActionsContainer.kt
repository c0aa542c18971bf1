/*
 * Lays out and drives the buttons for the actions of the panel's selected category.
 * populateActions rebuilds one button per available action, marks locked ones as paid, and wires
 * their click and selection signals. updateDisplay then places the buttons in wrapped lines and
 * passes the geometry to the scrolling layout. Clicking a paid button on the free license opens a
 * dialog. Its result can store an unlock timestamp, which keeps the action usable for 12 hours,
 * and the action is then passed to panel.onActionChosen.
 */
package yo.lib.mp.gl.ui.landscape

import kotlin.math.ceil
import rs.core.Dispatcher
import rs.core.MpLogger
import rs.core.system.SystemInfo
import rs.core.time.Time
import rs.lib.mp.gl.ui.RsButton
import rs.lib.mp.gl.ui.LayoutWidget
import rs.lib.mp.pixi.TouchEvent
import yo.lib.mp.gl.landscape.core.LandscapeHost
import yo.lib.mp.gl.view.screen.YoWindowScreen
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.RewardedVideoResult
import yo.lib.mp.model.landscape.ui.LandscapeAction

class LandscapeActionsContainer(private val panel: LandscapeActionsPanel) : LayoutWidget() {
    private val landscape: LandscapeHost
        get() {
            return panel.landscape
        }
    private var buttonWidth = 0f
    private var rowCount = 0
    private var selectedButton: RsButton? = null
    private var spacing = 0f
    private var columnCount: Int = 1

    /**
     * Upper limit for [columnCount].
     */
    var maxColumns: Int = 2
    private val padding: Float
        get() {
            return panel.padding
        }
    private val buttonCount: Int
        get() {
            return contentContainer.children.size
        }

    init {
        name = "actionsContainer"
        isInteractive = true
        isClickable = true
    }

    /**
     * An action is locked only when it is paid, the license is free, this is not the full version,
     * and it is outside its unlock window. Every category is searched without stopping, so if an
     * id appears twice, the last match decides. An unknown id counts as unlocked.
     */
    private fun isActionLocked(id: String): Boolean {
        val landscapeInfo = landscape.info
        val actionsModel = panel.actionsModel
        var action: LandscapeAction? = null
        for (category in actionsModel.categories) {
            val item = category.actions.firstOrNull { it.id == id }
            if (item != null) {
                action = item
            }
        }
        if (action == null) {
            return false
        }
        val unlockTimeTs = landscapeInfo.getTimestamp(action.unlockedTimestampKey)
        // A stored timestamp of 0 means never unlocked. Otherwise the unlock lasts 12 * 3600 *
        // 1000 = 43,200,000 ms after that timestamp.
        val unlocked = unlockTimeTs != 0L && Time.currentMillis() < unlockTimeTs + 12 * 3600 * 1000
        return action.isPaid && YoModel.licenseManager.isFree && !SystemInfo.isFullVersion && !unlocked
    }

    private fun findButton(name: String): LandscapeActionButton? {
        for (item in contentContainer.children) {
            // Matches the name that populateActions sets to the action id.
            if (item.name == name) return item as LandscapeActionButton
        }
        return null
    }

    private fun showPurchaseDialog(action: LandscapeAction) {
        val message = rs.core.locale.LocaleSettings.get("The button is a part of Full Version.")
        // The dialog's button label shows 12 hours, the same span as the unlock window in
        // isActionLocked. Its result is routed to onRewardResult.
        val dialog = (panel.screen as YoWindowScreen).getUiFactory().dialogs.createDialog(null, message, 1)
        dialog.isModal = true
        dialog.show()
        dialog.setButtonLabel(rs.core.locale.LocaleSettings.formatHours(12))
        dialog.setOnResult({ event -> onRewardResult(action, event as RewardedVideoResult) })

        dialog.isCancelable = false
        dialog.setBlocking(false)
        dialog.setClosable(false)
        dialog.setOnCancel({ doNothing() })
    }

    private fun doNothing() {

    }

    private fun onRewardResult(action: LandscapeAction, event: RewardedVideoResult) {
        // Any result id other than the three listed here queues the unlock on threadController.
        // The three listed ids leave the action locked.
        if (event.id != 6 && event.id != 2 && event.id != 5) {
            threadController.queue({ applyUnlock(action) })
        }
    }

    private fun applyUnlock(action: LandscapeAction) {
        // save unlocked state
        val info = landscape.info
        // Stores the current GMT time under the action's key, which starts the 12-hour window that
        // isActionLocked checks.
        info.setGmtTimestamp(action.unlockedTimestampKey)
        info.apply()
        // remove lock icon
        val button = findButton(action.id)
        // The lock is re-read from the stored info rather than set to false directly.
        button?.setPaid(isActionLocked(action.id))

        // After unlocking, the action runs as if it had been clicked.
        panel.onActionChosen(action)
    }

    private fun onActionClicked(button: LandscapeActionButton, action: LandscapeAction, it: RsButton) {
        // button.paid reflects the lock state from the last populateActions or applyUnlock, not a
        // fresh check. The dialog is queued on the main dispatcher instead of being shown inside
        // the click handler.
        if (button.paid && YoModel.licenseManager.isFree && panel.screen is YoWindowScreen) {
            Dispatcher.main().queue { showPurchaseDialogForAction(action) }
            return
        }
        panel.onActionChosen(action)
    }

    private fun showPurchaseDialogForAction(action: LandscapeAction) {
        showPurchaseDialog(action)
    }

    private fun onSelectedChanged(button: LandscapeActionButton, selected: Boolean) {
        if (!selected) return
        // Scrolls to the button's row before remembering it, so the enable logic can return to it
        // later.
        val buttonIndex = getButtonRow(button)
        layout.scrollToIndex(buttonIndex)
        selectedButton = button
    }

    override fun isDisabled(): Boolean {
        return super.isDisabled()
    }

    override fun onEnabledChanged(enabled: Boolean) {
        if (isDisabled() == enabled) return
        // Disabling goes through the base class. Enabling is passed to a single button only.
        if (!enabled) {
            super.onEnabledChanged(false)
        } else {
            val button = selectedButton
            // The remembered button may be gone after populateActions, so fall back to the first
            // child. With no child there is no button to enable.
            val button2: RsButton? = if (button != null && contentContainer.children.contains(button)) button else contentContainer.children.firstOrNull() as RsButton?
            button2?.onEnabledChanged(true)
        }
        invalidateLayout()
    }

    override fun doInit() {
        super.doInit()
        with(layout) {
            setLayoutName("LandscapeActions")
            scrollable = true
            setClipped(true)
            isAnimated = false
        }
    }

    fun getButtonRow(button: RsButton): Int
    {
        val i = contentContainer.children.indexOf(button)
        if (i == -1) return -1
        // A child index divided by columnCount, e.g. index 7 with 2 columns gives row 3.
        return i/columnCount
    }

    override fun onTouchEvent(e: TouchEvent): Boolean {
        // A touch is reported as unhandled while the layout is scrolling, even if the base class
        // handled it.
        return super.onTouchEvent(e) && !layout.isScrolling
    }

    override fun updateDisplay() {
        val w = width
        // Zero width leaves the previous placement unchanged.
        if (w == 0f) return
        // How many buttons fit across, e.g. width 300 and buttonWidth 64 gives 4; at least 1.
        val columnsByHeight = (w/buttonWidth).toInt().coerceAtLeast(1)
        // This is the ceiling of buttonCount / columnsByHeight, e.g. 9 buttons with 4 across gives
        // 8/4 + 1 = 3. maxColumns then caps it.
        columnCount = (buttonCount - 1)/columnsByHeight + 1

        if (columnCount > maxColumns) {
            columnCount = maxColumns
        }

        // With 9 buttons and 2 columns, ceil(4.5) gives 5.
        rowCount = ceil(buttonCount.toFloat()/columnCount).toInt()

        spacing = 0f
        val p = padding;
        // The width needed to place rowCount buttons side by side, with padding on both ends.
        val w2 = p + rowCount*buttonWidth + p
        if (w2 > w && rowCount != 1) {
            // buttons don't fit into the width, adjust spacing
            spacing = (w - p - buttonWidth/2 - buttonWidth*columnsByHeight)/columnsByHeight
        }

        // Buttons per line before wrapping. For example, 9 buttons, 2 columns and 4 across: 9 >
        // 8, so rowCount = 5 per line.
        val scrollColumnCount = if (buttonCount > columnCount*columnsByHeight) rowCount else columnsByHeight
        // In right-to-left locales, x moves left from -padding, and each button is shifted by its
        // width so that its right edge lands on x.
        val dir = if (rs.core.locale.LocaleSettings.isRtl) -1f else 1f
        val v1 = p*dir
        var x = v1
        var row = 0
        var n = 0
        for (item in contentContainer.children) {
            val button = item as RsButton
            button.validate()
            button.x = if (rs.core.locale.LocaleSettings.isRtl) x - buttonWidth else x
            // Each wrap moves one line down by buttonWidth, so the lines used match columnCount
            // and fit the height set below.
            button.y = buttonWidth*row
            x += (buttonWidth + spacing)*dir
            n++
            if (n == scrollColumnCount) {
                row++
                x = v1
                n = 0
            }
        }

        val layout = this.layout
        layout.setRowCount(rowCount)
        layout.setCellWidth(buttonWidth)
        layout.spacing = spacing
        layout.columns = columnsByHeight
        layout.setAvailableWidth(w - padding*2)
        // Content is never narrower than the layout's minimum width.
        if (layout.contentWidth < layout.minWidth) {
            layout.contentWidth = layout.minWidth
        }

        height = buttonWidth*columnCount
    }

    fun populateActions() {
        val actionsModel = panel.actionsModel
        // If the selected category is missing, the method returns before the old buttons are
        // removed.
        val category = actionsModel.categories.firstOrNull { it.id == panel.selectedCategoryId} ?: return
        val actions = category.actions
        contentContainer.removeChildren()
        for(action in actions) {
            // Development actions appear only when MpLogger.rd is set, and unavailable actions
            // never appear.
            if (action.isDevelopment && !MpLogger.rd) continue
            if (!action.isAvailable) continue
            val button = panel.createActionButton(action.id)
            button.name = action.id
            button.setPaid(isActionLocked(action.id))
            button.clicked.add { f -> onActionClicked(button, action, f) }
            button.selectionChangedSignal.add { selected -> onSelectedChanged(button, selected) }
            button.validate()
            // buttonWidth is taken from the last button added, so all buttons are treated as
            // having that width.
            buttonWidth = button.width
            contentContainer.addChild(button)
        }

        invalidateLayout()
    }
}
