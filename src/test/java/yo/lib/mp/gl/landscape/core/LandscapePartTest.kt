/*
 * Tests the order of LandscapePart hooks as the landscape it joins through the arena is paused,
 * resumed and disposed. It also checks that a part appearing after a pause already sees the pause
 * time set.
 */
package yo.lib.mp.gl.landscape.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.time.TimeUtil
import rs.core.time.Ticker
import yo.lib.mp.gl.landscape.arena.ArenaFixture

class LandscapePartTest {
    @Test
    fun partsFollowTheLandscapeAndSeeThePauseWhenTheyAppear() {
        val fixture = ArenaFixture()
        val log = ArrayList<String>()
        val part = object : LandscapePart("test") {
            override fun doInit() { log.add("init") }
            override fun doAttach() { log.add("attach") }
            override fun doAppear() { log.add("appear, paused=" + !TimeUtil.isNaN(landscape.pauseTime)) }
            override fun doDisappear() { log.add("disappear") }
            override fun doDetach() { log.add("detach") }
        }
        fixture.arena.addPart(part)
        assertTrue(part.container.parent === fixture.arena.container)
        // Pausing, ticking one second and resuming make the part disappear and appear again while
        // `pauseTime` is still set. `dispose` then detaches the part.
        fixture.landscape.setPlay(false)
        Ticker.main.tick(1000)
        fixture.landscape.setPlay(true)
        fixture.landscape.dispose()
        assertEquals(listOf("init", "attach", "appear, paused=false", "disappear", "appear, paused=true", "detach"), log)
    }
}
