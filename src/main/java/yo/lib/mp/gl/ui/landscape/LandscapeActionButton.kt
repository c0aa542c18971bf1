/*
 * Adds a paid indicator to a button. Each stage add builds a container holding a half-transparent
 * Graphics and a half-scale "right-arrow" bitmap. setPaid stores the flag, updateDisplay shows and
 * places the indicator, and updateLayout keeps it in step with the button's icon.
 */
package yo.lib.mp.gl.ui.landscape

import rs.lib.mp.gl.ui.RsButton
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.Graphics

class LandscapeActionButton : RsButton() {
    var paid = false
        private set
    private lateinit var paidIcon: DisplayContainer

    override fun updateLayout() {
        super.updateLayout()
        if (!isOnStage) return
        // Layout can run before the first stage add, when the indicator does not exist yet.
        if (!this::paidIcon.isInitialized) return
        val iconContainer = iconContainer ?: return
        paidIcon.colorTransform = iconContainer.colorTransform
        paidIcon.alpha = checkNotNull(iconDisplay).alpha
    }

    override fun doStageAdded() {
        // A new paid icon is built on every stage add, because the asset and density are read from
        // the stage; the one from an earlier add is removed first.
        if (this::paidIcon.isInitialized) removeChild(paidIcon)
        paidIcon = DisplayContainer()
        val bitmap = requireStage().assets.getBitmap("right-arrow")
        bitmap.scale = .5f
        val density = requireStage().display.scale
        val g = Graphics()
        g.size = 8 * density
        g.color = 0x505050
        g.alpha = 0.5f
        // The Graphics is offset by half its size: at density 2, size is 16, so x = y = 8.
        g.x = g.size/2
        g.y = g.size/2
        paidIcon.addChild(g)
        paidIcon.addChild(bitmap)
        addChild(paidIcon)
        super.doStageAdded()
    }

    fun setPaid(value: Boolean) {
        if (paid == value) return
        paid = value
        invalidateLayout()
    }

    public override fun updateDisplay() {
        super.updateDisplay()
        if (!isOnStage) return
        paidIcon.visible = paid
        val density = requireStage().display.scale
        // The indicator sits 6 density units from the button's origin, e.g. 12 at density 2.
        paidIcon.x = 6 * density
        paidIcon.y = 6 * density
    }
}
