package yo.nativeland.village.mouse

import yo.nativeland.village.animal.Animal

/**
 * Mouse actor in the spawner's arena. Its skin follows the asset name, and it idles in the run
 * animation.
 */
class Mouse(part: MouseSpawner): Animal(part.arena) {
    /** Animal's offstage under the name the mouse sets it by. */
    var isOffstage: Boolean
        get() = offstage
        @JvmName("setIsOffstage") set(value) {
            offstage = value
        }

    init {
        setName("mouse")
        setInteractive(true)
        assetName = "mouse"
        setSkinName(getAssetName())
        setSkinNames(arrayOf("mouse.skel"))
        scale = 0.3f
        setIdleAnimation("run")
        setScale(0.3f)
        setShowPivots(true)
        strideLength = 80f
        runWalkSet.setSpeed(7f)
        isOffstage = false
        // A new mouse stands where the mice live, on the ground (a start at the view's edge keeps this depth).
        worldPositionXZ = part.levelMap.anchor
    }

    /**
     * Visibility is restored on every reset.
     */
    override fun doReset() {
        this.isVisible = true
    }

    fun runScriptWhenLoaded(script: rs.lib.mp.script.Script) = runScriptLoaded(script)

    companion object
}
