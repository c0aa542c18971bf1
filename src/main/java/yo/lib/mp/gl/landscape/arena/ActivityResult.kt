package yo.lib.mp.gl.landscape.arena

/** A script's answer to an activity request: take it, refuse it, or leave it to the script above. */
enum class ActivityResult {
    ACCEPT, REJECT, PASS
}
