/*
 * A touchable button widget with a skin, an optional icon and an optional text label, which it
 * sizes to its content along any axis that has no explicit size. Touch events from motionListener
 * move state to 2 on press and back to 1 on release. A release inside the hit area dispatches
 * clicked and can toggle selection. Setters only record values, set skinDirty or iconDirty and
 * call invalidate; updateDisplay later picks the skin, swaps the icon, resizes and positions the
 * children. Color and alpha can come from theme keys looked up through the stage services.
 * fontStyle must be set before a label's text field is first created.
 */
package rs.lib.mp.gl.ui

import kotlin.math.PI
import kotlin.math.floor
import rs.core.event.EventDispatcher
import rs.core.event.EventListener
import rs.core.event.TypedSignal
import rs.core.locale.LocaleSettings
import rs.lib.mp.pixi.Bitmap
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayUtils
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.TouchEvent
import rs.lib.mp.pixi.font.TextField
import rs.lib.mp.pixi.font.TextFields
import rs.lib.mp.pixi.font.TextStyle

open class Button : InteractiveWidget() {
    @JvmField
    var clicked: TypedSignal<Button> = TypedSignal()
    @JvmField
    var selectionChanged: EventDispatcher = EventDispatcher()
    /** Tells the new selected value (selectionChanged tells the button). */
    @JvmField
    val selectionChangedSignal: TypedSignal<Boolean> = TypedSignal()
    @JvmField
    var stateChanged: EventDispatcher = EventDispatcher()

    /**
     * Kept even without a text field, so it can be applied once doStageAdded or setTextField
     * supplies one.
     */
    private var label: String? = null
    var textField: TextField? = null
        private set

    /**
     * getOrCreateTextField reads this, so it must be assigned before a labelled button is staged
     * or setLabel runs on a staged button that has no text field.
     */
    lateinit var fontStyle: TextStyle

    private var ignoreLabel: Boolean = false
    private var skinDirty: Boolean = false
    private var iconDirty: Boolean = false
    private var toggleOnClick: Boolean = false
    /**
     * The JvmName keeps the generated setter from clashing on the JVM with the public
     * setSelected(Boolean) method.
     */
    var selected: Boolean
        get() = selectedState
        @JvmName("setSelectedValue") set(value) = setSelected(value)
    private var selectedState: Boolean = false
    private var labelInteractive: Boolean = false
    private var flipOnPress: Boolean = false
    private var iconVisible: Boolean = true
    /**
     * 0 puts the icon at the left padding (the right one in RTL) with the label after it, 1
     * centers the icon, and 2 puts the icon after the label.
     */
    private var iconAlign: Int = 1
    /**
     * -1 here and NaN in iconAlpha mean unset, so layoutIcon falls back to the colorKey and
     * alphaKey theme values.
     */
    private var iconColor: Int = -1
    private var iconAlpha: Float = Float.NaN

    var state: Int = 1
        /**
         * Writes of the same value are ignored. On a change only the pressed flag updates at once;
         * the skin swap waits for updateDisplay through skinDirty.
         */
        private set (value) {
            if (value == field) return
            field = value
            skinDirty = true
            updatePressableSkin()
            stateChanged.dispatch(this)
            invalidate()
        }
    /**
     * Used only when there is no icon: 1 centers the label, 2 puts it flush with the right edge
     * without padding, and any other value puts it at paddingLeft.
     */
    @JvmField
    var labelAlign: Int = 1
    private var skinName: String? = "RsButton"
    var upSkin: DisplayObject? = null
        set(value) {
            if (field === value) return
            field = value
            skinDirty = true
            invalidate()
        }
    private var overSkin: DisplayObject? = null
    private var downSkin: DisplayObject? = null
    private var pressedSkin: DisplayObject? = null
    private var activeSkin: DisplayObject? = null
    /**
     * Tracks how many color or alpha keys are assigned, so the theme listener stays subscribed
     * while at least one is set.
     */
    private var themeKeyCount: Int = 0
    private var scrollClip: ScrollClip? = null
    private var alphaKey: String? = null
    private var colorKey: String? = null
    private var iconGap: Float = 0.0f
    private var paddingLeft: Float = 0.0f
    private var paddingTop: Float = 0.0f
    private var paddingRight: Float = 0.0f
    private var paddingBottom: Float = 0.0f

    var icon: Bitmap? = null
        set(value) {
            // There is no equality check, so even assigning the same bitmap marks the icon for a
            // swap on the next updateDisplay.
            field = value
            iconDirty = true
            invalidate()
        }
    protected var iconDisplay: Bitmap? = null
        private set
    protected var iconContainer: DisplayContainer? = null
        private set

    val stageServices: StageServices
        get() = requireStage().getServices()

    private val motionListener: EventListener<TouchEvent> = object : EventListener<TouchEvent> {
        override fun onEvent(value: TouchEvent) {
            // The checks run in order, so a second pointer cancels the press before any down or up
            // handling, and a multi-touch gesture never produces a click.
            if (!isWorldEnabled()) return
            // A second pointer cancels the press
            if (value.getPointerCount() > 1) {
                value.setCancelled(true)
                onRelease()
                return
            }
            if (value.isDown()) {
                value.consumed = true
                onPress(value)
                return
            }
            if (value.isMove()) {
                onPressedStateChange()
                return
            }
            if (!value.isUp()) return
            // Up events act only while pressed, so an up without a matching down is ignored.
            if (state != 2) return
            onPointerUp(value)
        }
    }

    private val layoutListener: EventListener<Any?> = object : EventListener<Any?> {
        // Re-applies the theme color and alpha when the theme changes.
        override fun onEvent(value: Any?) {
            updateLayout()
        }
    }

    private val clipChangeListener: EventListener<Any?> = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            updateAlphaSkin()
        }
    }
    init {
        setInteractive(true)
        setFocusable(true)
    }

    /**
     * Routes through the state setter so skin, signal and invalidation stay in one place.
     */
    private fun changeState(value: Int) {
        if (state == value) return
        state = value
    }

    /**
     * Gets the theme color and alpha for the label; a color of -1 or a NaN alpha leaves that
     * property as it is. A disabled button with visible focus is forced to white and opaque. When
     * the world is disabled the alpha is halved, so a theme alpha of 0.8 becomes 0.4.
     */
    private fun layoutTextField() {
        if (textField == null) return
        val s = getStage() ?: return
        val ss = s.getServices()
        var color = ss.getColor(colorKey)
        var alpha = ss.getAlpha(alphaKey)
        if (isDisabled() && ss.getFocusManager().isFocusVisible()) {
            color = 0xffffff
            alpha = 1.0f
        }
        val tf = checkNotNull(textField)
        if (color != -1) {
            tf.setMultColor(color)
        }
        if (!alpha.isNaN()) {
            tf.setAlpha(if (!this.isWorldEnabled()) alpha * 0.5f else alpha)
        }
    }

    /**
     * The icon's own iconColor and iconAlpha win, and the theme value is used only while they are
     * unset. The color is applied to the container and the alpha to the bitmap, with the same
     * disabled and focus overrides as the label.
     */
    private fun layoutIcon() {
        val icon = iconDisplay
        if (icon == null) return
        val s = getStage() ?: return
        val ss = s.getServices()
        var color = iconColor
        var alpha = iconAlpha
        val ic = colorKey
        if (ic != null) {
            val c = ss.getColor(ic)
            if (color == -1 && c != -1) {
                color = c
            }
        }
        val ia = alphaKey
        if (ia != null) {
            val a = ss.getAlpha(ia)
            if (alpha.isNaN() && !a.isNaN()) {
                alpha = a
            }
        }
        if (isDisabled() && ss.getFocusManager().isFocusVisible()) {
            color = 0xffffff
            alpha = 1.0f
        }
        if (color != -1) {
            checkNotNull(iconContainer).setColorLight(color)
        }
        if (!alpha.isNaN()) {
            icon.setAlpha(if (!this.isWorldEnabled()) alpha * 0.5f else alpha)
        }
    }

    /**
     * Removes the previous bitmap and adds the new one. The container is created on first use and
     * reused afterwards, and it stays in place when the icon becomes null.
     */
    private fun swapIconView() {
        iconDirty = false
        val icon = this.icon
        var shown = iconDisplay
        if (shown != null) {
            checkNotNull(iconContainer).removeChild(shown)
        }
        shown = icon
        iconDisplay = icon
        if (shown != null) {
            shown.setTouchable(labelInteractive)
            shown.setVisible(iconVisible)
            var ic = iconContainer
            if (ic == null) {
                ic = DisplayContainer()
                addChild(ic)
                iconContainer = ic
            }
            ic.addChild(shown)
            layoutIcon()
        }
    }

    // Counts the assigned color/alpha keys; listens for changes while any is set
    private fun updateThemeKeyCount(key: String?) {
        themeKeyCount += if (key == null) -1 else 1
        val stage = getStage()
        if (stage == null) return
        val s = stage.getServices()
        val c = themeKeyCount
        // The listener is added only on the move to a count of 1 with a non-null key. Off stage
        // the count still changes but subscribing is left to doStageAdded.
        if (c == 1 && key != null) {
            s.getOnThemeChange().add(layoutListener)
        } else if (c == 0) {
            s.getOnThemeChange().remove(layoutListener)
        }
    }

    /**
     * Picks the skin in rising priority: upSkin, then downSkin when selected (even if null), then
     * pressedSkin while pressed without flipOnPress, then overSkin when disabled with visible
     * focus. The new skin goes in at index 0 so it draws behind the icon and label.
     */
    private fun updateSkin() {
        skinDirty = false
        var skin = upSkin
        if (selected) {
            skin = downSkin
        }
        if (state == 2 && !flipOnPress) {
            skin = pressedSkin ?: skin
        }
        if (isDisabled() && overSkin != null && stageServices.getFocusManager().isFocusVisible()) {
            skin = overSkin
        }
        if (activeSkin != skin) {
            val s = activeSkin
            if (s != null) {
                removeChild(s)
            }
            activeSkin = skin
            if (skin != null) {
                this.addChildAt(skin, 0)
            }
        }
    }

    // Sizes the button to its icon and label along the axes without an explicit size
    private fun resizeToContent(): Boolean {
        val autoWidth = explicitWidth.isNaN()
        val autoHeight = explicitHeight.isNaN()
        // Returns false without resizing when both sizes are explicit.
        if (!autoWidth && !autoHeight) return false
        var contentW = 0.0f
        var contentH = 0.0f
        val icon = iconDisplay
        // Example: a 24-wide icon, gap 8, a 60-wide label and padding 10 on each side give
        // 24+8+60+20 = 112. The height is the larger of icon and label height plus top and bottom
        // padding.
        if (icon != null && !ignoreLabel) {
            if (autoWidth) {
                contentW = icon.getWidth()
                if (textField != null) {
                    contentW += iconGap
                }
            }
            if (autoHeight) {
                contentH = icon.getHeight()
            }
        }
        val tf = textField
        if (tf != null) {
            if (autoWidth) {
                contentW += tf.getWidth()
            }
            if (autoHeight) {
                contentH = contentH.coerceAtLeast(tf.getHeight())
            }
        }
        return setSize(contentW + (paddingLeft + paddingRight), contentH + (paddingTop + paddingBottom), false)
    }

    /**
     * Ends a press without clicking; used for multi-touch and drags.
     */
    private fun onRelease() {
        if (state == 2) {
            changeState(1)
        }
    }

    /**
     * A disabled button's colors and skin both depend on focus visibility, so both are redone.
     */
    private fun onFocusVisibleChange() {
        updateLayout()
        updateSkin()
    }

    private fun onPress(e: TouchEvent) {
        changeState(2)
    }

    /**
     * The state resets before the checks, so a cancel or a release outside the hit area still ends
     * the press. Toggling comes before onClick and clicked, so listeners see the new selected
     * value.
     */
    private fun onPointerUp(e: TouchEvent) {
        if (state != 2) return
        changeState(1)
        if (e.getType() == TouchEvent.CANCEL) return
        if (!isHit()) return
        e.consumed = true
        if (toggleOnClick) {
            setSelected(!selected)
        }
        onClick()
        clicked.dispatch(this)
    }

    /**
     * isHit can change as the pointer moves, so the skin's pressed flag is recomputed.
     */
    private fun onPressedStateChange() {
        updatePressableSkin()
    }

    /**
     * Fades an AlphaSkin upSkin while its bottom edge, the world transform's element 5 plus the
     * height, lies below the clip's bottom limit. Example: 400 + 50 > 420 fades it. A limit of -1
     * never fades, and a skin whose fade alpha is 0 is left untouched.
     */
    private fun updateAlphaSkin() {
        val f = scrollClip
        if (f == null) return
        val s = upSkin
        if (s !is AlphaSkin) return
        if (s.getFadeAlpha() == 0.0f) return
        s.setFaded(f.getBottomLimit() != -1 && _worldTransform[5] + getHeight() > f.getBottomLimit())
    }

    private fun updatePressableSkin() {
        val s = activeSkin
        (s as? IPressable)?.setPressed(state == 2 && isHit())
    }

    fun setOverSkin(skin: DisplayObject?) {
        if (overSkin == skin) return
        overSkin = skin
        skinDirty = true
        invalidate()
    }

    fun setDownSkin(skin: DisplayObject?) {
        if (downSkin == skin) return
        downSkin = skin
        skinDirty = true
        invalidate()
    }

    fun setIconGap(value: Float) {
        if (iconGap == value) return
        iconGap = value
        invalidate()
    }

    /**
     * Moves the clip listener to the new clip and refreshes the fade at once when a clip is set.
     */
    fun setScrollClip(value: ScrollClip?) {
        val f = scrollClip
        if (f !== value) {
            if (f != null) {
                f.changed.remove(clipChangeListener)
            }
            scrollClip = value
            if (value != null) {
                value.changed.add(clipChangeListener)
                updateAlphaSkin()
            }
        }
    }

    fun setIconAlign(value: Int) {
        if (iconAlign == value) return
        iconAlign = value
        invalidate()
    }

    fun setIconColor(value: Int) {
        if (iconColor == value) return
        iconColor = value
        invalidate()
    }

    /**
     * Applies to the current bitmap now and to later bitmaps through swapIconView, without
     * invalidating.
     */
    fun setIconVisible(value: Boolean) {
        if (iconVisible == value) return
        iconDisplay?.setVisible(value)
        iconVisible = value
    }

    /**
     * Applies to the icon bitmap's touchability, now and for later bitmaps.
     */
    fun setLabelInteractive(value: Boolean) {
        if (labelInteractive == value) return
        iconDisplay?.setTouchable(value)
        labelInteractive = value
    }

    /**
     * Copies a non-null label into the new field and invalidates everything, since both size and
     * layout depend on it.
     */
    fun setTextField(value: TextField?) {
        val old = textField
        if (old != null) {
            this.removeChild(old)
        }
        textField = value
        val s = label
        if (s != null && value != null) {
            value.setText(s)
        }
        if (value != null) {
            this.addChild(value)
        }
        invalidateAll()
    }

    fun setPadding(value: Float) {
        setPaddingLeft(value)
        setPaddingRight(value)
        setPaddingTop(value)
        setPaddingBottom(value)
    }

    override fun onEnabledChanged(value: Boolean) {
        super.onEnabledChanged(value)
        updateLayout()
    }

    fun setPaddingBottom(value: Float) {
        if (paddingBottom == value) return
        paddingBottom = value
        invalidate()
    }

    /**
     * With autoMirror in an RTL locale, start maps to the right padding.
     */
    fun setPaddingStart(value: Float) {
        if (autoMirror && LocaleSettings.isRtl) {
            setPaddingRight(value)
        } else {
            setPaddingLeft(value)
        }
    }

    fun setPaddingLeft(value: Float) {
        if (paddingLeft == value) return
        paddingLeft = value
        invalidate()
    }

    fun setPaddingRight(value: Float) {
        if (paddingRight == value) return
        paddingRight = value
        invalidate()
    }

    fun setPaddingEnd(value: Float) {
        if (autoMirror && LocaleSettings.isRtl) {
            setPaddingLeft(value)
        } else {
            setPaddingRight(value)
        }
    }

    fun setPaddingTop(value: Float) {
        if (paddingTop == value) return
        paddingTop = value
        invalidate()
    }

    /**
     * An active AlphaSkin gets the flag at once, but any switch to downSkin waits for
     * updateDisplay.
     */
    fun setSelected(value: Boolean) {
        if (selected == value) return
        selectedState = value
        skinDirty = true
        val s = activeSkin
        if (s is AlphaSkin) {
            s.setSelected(value)
        }
        selectionChanged.dispatch(this)
        selectionChangedSignal.dispatch(value)
        invalidate()
    }

    fun setLabel(value: String?) {
        // Identity comparison, so an equal string in a different instance still updates. Off stage
        // and without a text field, the value is only stored.
        if (label === value) return
        label = value
        var tf = textField
        if (tf == null) {
            if (getStage() != null) {
                tf = getOrCreateTextField()
            }
        }
        if (tf != null) {
            tf.setText(label ?: "")
        }
        invalidate()
    }

    fun setIgnoreLabel(value: Boolean) {
        ignoreLabel = value
    }

    fun setToggleOnClick(value: Boolean) {
        toggleOnClick = value
    }

    /**
     * Re-applies colors and alpha only; positions are set in updateDisplay.
     */
    protected open fun updateLayout() {
        layoutIcon()
        layoutTextField()
    }

    override fun isDisabled(): Boolean {
        return super.isDisabled()
    }

    override fun doStageAdded() {
        // Subscribes here for keys that were assigned before staging. The text field is created
        // after super.doStageAdded so the stage is available.
        if (themeKeyCount != 0) {
            stageServices.getOnThemeChange().add(layoutListener)
        }
        stageServices.getFocusManager().getOnFocusVisibleChange().addCallback(::onFocusVisibleChange)
        super.doStageAdded()
        label?.let { getOrCreateTextField().setText(it) }
        getOnMotion().add(motionListener)
        updateLayout()
    }

    override fun doStageRemoved() {
        // Needs the stage to be set when this is called.
        val s = checkNotNull(getStage())
        val services = s.getServices()
        if (themeKeyCount != 0) {
            services.getOnThemeChange().remove(layoutListener)
        }
        services.getFocusManager().getOnFocusVisibleChange().removeCallback(::onFocusVisibleChange)
        getOnMotion().remove(motionListener)
        super.doStageRemoved()
    }

    /**
     * A drag cancels the press so it cannot end in a click.
     */
    override fun dragged() {
        super.dragged()
        onRelease()
    }

    protected open fun onClick() {
    }

    override fun isWorldEnabled(): Boolean {
        return super.isWorldEnabled()
    }

    /**
     * Mouse path: no state check, no hit test and no toggle; it always reports a click.
     */
    override fun onMouseUp(event: InteractionEvent) {
        super.onMouseUp(event)
        event.consumed = true
        onClick()
        clicked.dispatch(this)
    }

    override fun updateDisplay() {
        // The skin is updated first so the resize below applies to the newly active skin, and the
        // icon is swapped before resizeToContent so the new bitmap is measured.
        if (forceUpdate || skinDirty) {
            updateSkin()
        }
        if (iconDirty) {
            swapIconView()
        }
        var tf: TextField? = null
        resizeToContent()
        val skin = activeSkin
        if (skin != null) {
            DisplayUtils.resize(skin, contentWidth, contentHeight)

            if (skin is AlphaSkin) {
                skin.validate()
            }
            // Pressed skin is shown rotated by 180 degrees around its center
            if (flipOnPress && state == 2) {
                // Example: a 101 by 40 button gets position and pivot (50, 20), so a half-turn
                // keeps the skin over the same area.
                skin.setX(floor((getWidth() / 2).toDouble()).toFloat())
                skin.setY(floor((getHeight() / 2).toDouble()).toFloat())
                skin.setPivotX(floor((getWidth() / 2).toDouble()).toFloat())
                skin.setPivotY(floor((getHeight() / 2).toDouble()).toFloat())
                skin.setRotation(PI.toFloat())
            } else {
                skin.setX(0f)
                skin.setY(0f)
                skin.setPivotX(0f)
                skin.setPivotY(0f)
                skin.setRotation(0f)
            }
        }
        val ds = downSkin
        // The down skin is sized even while inactive, so it already fits when selection shows it.
        if (ds != null) {
            DisplayUtils.resize(ds, contentWidth, contentHeight)
        }
        tf = textField
        val rtl = LocaleSettings.isRtl
        val icon = iconDisplay
        var targetX = 0.0f
        if (icon != null) {
            if (iconAlign == 0) {
                targetX = paddingLeft
                if (rtl) {
                    targetX = getWidth() - icon.getWidth() - paddingRight
                }
            } else if (iconAlign == 1) {
                // Example: width 100 and a 24-wide icon give x = 38.
                targetX = getWidth() / 2.0f - icon.getWidth() / 2.0f
            }
            if (iconAlign == 2) {
                // Requires a text field, otherwise checkNotNull throws.
                targetX = paddingLeft + checkNotNull(tf).getWidth() + iconGap
            }
            val targetY = getHeight() / 2.0f - icon.getHeight() / 2.0f
            icon.setX(floor(targetX.toDouble()).toFloat())
            icon.setY(floor(targetY.toDouble()).toFloat())
        }
        if (tf != null) {
            // With iconAlign 1, targetX keeps the icon's x, so the label starts at the icon's left
            // edge.
            if (icon != null) {
                if (iconAlign == 0) {
                    targetX = icon.getX() + icon.getWidth() + iconGap
                    if (rtl) {
                        targetX = icon.getX() - iconGap - tf.getWidth()
                    }
                } else if (iconAlign == 2) {
                    targetX = paddingLeft
                }
            } else {
                targetX = paddingLeft
                if (labelAlign == 1) {
                    targetX = getWidth() / 2.0f - tf.getWidth() / 2.0f
                }
                if (labelAlign == 2) {
                    targetX = getWidth() - tf.getWidth()
                }
            }
            // Example: contentHeight 40, label 16, top 4, bottom 8 give 4 + (40-16-4-8)/2 = 10.
            val targetY = paddingTop + (contentHeight - tf.getHeight() - paddingTop - paddingBottom) / 2.0f
            tf.setX(floor(targetX.toDouble()).toFloat())
            tf.setY(floor(targetY.toDouble()).toFloat())
            layoutTextField()
        }
    }

    override fun getSkinName(): String? {
        return skinName
    }

    override fun setWorldEnabled(value: Boolean) {
        if (super.isWorldEnabled() == value) return
        super.setWorldEnabled(value)
        // Re-swapping the icon calls layoutIcon, which re-applies the halved or full alpha.
        iconDirty = true
        invalidate()
    }

    override fun updateWorldTransform() {
        super.updateWorldTransform()
        // Movement such as scrolling changes the world position, so the fade is rechecked.
        updateAlphaSkin()
    }

    /**
     * Creates the field lazily from fontStyle, fills it with the label or an empty string, and
     * styles it.
     */
    fun getOrCreateTextField(): TextField {
        var tf = textField
        if (tf == null) {
            tf = TextFields.create(fontStyle)
            addChild(tf)
            textField = tf
            tf.setText(label?:"")
            layoutTextField()
            invalidate()
        }
        return tf
    }

    /**
     * Adjusts the theme key count and the theme-change subscription with the new value.
     */
    fun setAlphaKey(value: String?) {
        if (alphaKey == value) return
        alphaKey = value
        updateThemeKeyCount(alphaKey)
    }

    open fun setSkinName(value: String?) {
        skinName = value
    }

    companion object

    fun setColorKey(value: String?) {
        if (colorKey == value) return
        colorKey = value
        updateThemeKeyCount(colorKey)
    }
}
