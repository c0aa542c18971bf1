package yo.nativeland.village.grandpa

import yo.lib.mp.gl.landscape.arena.ArenaActor
import yo.lib.mp.gl.landscape.arena.StopCommand
import yo.lib.mp.gl.landscape.parts.skeleton.SpineActor
import yo.nativeland.village.commands.ClearCommand

class GrandpaTestScene(): EntranceSceneBase("grandpa_test") {
  private var step: Int = 1

  val grandpa: Grandpa
    get() {
      // Throws ClassCastException if the actor is not a Grandpa.
      return actor as Grandpa
    }

  override fun onThink() {
  }

  // region[onInit]
  override fun onInit() {
    super.onInit()
    val arenaActor = ArenaActor(actorState)
    // The prop stays hidden. It is added to the display container only after its spine loads,
    // and only when it is in no container yet.
    arenaActor.isVisible = false
    arenaActor.name = "firewood"
    arenaActor.assetName = "grandpa"
    arenaActor.skinName = "grandpa"
    arenaActor.skinNames = arrayOf("firewood.skel")
    arenaActor.setIdleAnimation("animation")
    arenaActor.scale = 1f
    arenaActor.loadAsync { spineActor: SpineActor -> onFirewoodLoaded(arenaActor, spineActor) }
    onSceneStart()
  }

  private fun onFirewoodLoaded(g1: ArenaActor, @Suppress("UNUSED_PARAMETER") r1: SpineActor) {
    if (g1.parent == null) {
      getDisplayContainer().addChild(g1)
    }
  }

  // endregion

  // region[onUpdate]
  override fun onStep(elapsed: Long) {
    super.onStep(elapsed)

  }

  // endregion

  // region[onStart]
  private fun onSceneStart() {
    stopMovement()
    setupScene()

  }

  // endregion

  // region[others]
  private fun setupScene() {
    // Positioned at node 2 first. The clear drops earlier commands, so the scroll-in runs next.
    grandpa.setWorldPositionXZ(navigation.getNode(2).position)
    addCommand(ClearCommand())
    scrollIn()
    addCommand(StopCommand())
  }
  // endregion

}
