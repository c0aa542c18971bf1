/*
 * Plays what a dog digs up. onActivate picks a treasure when none was set and then runs the
 * matching scene, animation or DogBone script. "chest" is never drawn at random, so it happens
 * only through setTreasureType. ChestScene loads one sound per chest action, plays them on
 * "chest_" events, stops them all from its listener and disposes them with itself. DinoSkullScene
 * maps three event names to sounds.
 */
package yo.nativeland.village.dog

import kotlin.random.Random

import rs.core.DirectionUtil
import rs.core.random.RandomSource
import rs.lib.mp.sound.SoundHandle
import rs.lib.mp.spine.SpineTrackEntry

import yo.lib.mp.gl.landscape.arena.command.PlayBlendedCommand
import yo.nativeland.village.map.VillageLevel

class DogTreasureDig(private val config: Dog.DogConfig? = null): DogActorBase() {

    private var treasureType: String? = null

    override fun onActivate() {
        if (treasureType == null) {
            // Default is bone; with chance 0.1 it becomes dinoSkull or helmet, 0.05 each.
            treasureType = "bone"
            if (Random.nextFloat() < 0.1f) {
                treasureType = if (Random.nextFloat() < 0.5f) {
                    "dinoSkull"
                } else {
                    "helmet"
                }
            }
        }
        when (treasureType) {
            "chest" -> {
                getDog().setDirection(1)
                getDog().setLocation(VillageLevel.Spot.TREE)
                getDog().setWorldZ(getDog().getZone().getZ())
                // With s the sign of direction 1, x = −470 − 40s; for example, s = 1 gives −510,
                // near the tree spot.
                getDog().setWorldX(-470f - DirectionUtil.sign(getDog().getDirection()) * 40f)
                enqueueCommand(ChestScene())
            }

            "dinoSkull" -> {
                enqueueCommand(DinoSkullScene())
            }

            "helmet" -> {
                startAnimation("scene/digs/makedonian_helm")
            }

            else -> enqueueScript(DogBone())
        }
        finishActivity()
    }

    inner class ChestScene: PlayBlendedCommand("scene/digs/chest") {

        /**
         * Keyed by action suffix, for example "find", so that chest event names can look up their
         * handles.
         */
        private val sounds: MutableMap<String, SoundHandle> = LinkedHashMap<String, SoundHandle>()

        init {
            for (s in treasureActions) {
                sounds[s] = this@DogTreasureDig.getLandscape().getSoundLibrary().getSound("village/dog_chest_" + s)
            }

            // The track-entry listener stops every chest sound.
            this.setListener { stopChestSounds(this, it) }
            this.setEventListener { onChestEvent(this, this@DogTreasureDig, it) }
        }

        private fun stopChestSounds(scene: ChestScene, it: SpineTrackEntry) {
            for (entry in scene.sounds.entries) {
                entry.value.stop()
            }
        }

        private fun onChestEvent(scene: ChestScene, dig: DogTreasureDig, name: String) {
            if (name.startsWith("chest_")) {
                val suffix = name.removePrefix("chest_")
                // An event "chest_open" plays the "open" handle; getValue throws for a suffix
                // missing from treasureActions.
                val sound = scene.sounds.getValue(suffix)
                dig.getSoundPlayer().playSound(sound)
            }
            if (name == "snd") {
                // "snd" plays a random dog sound name with ".ogg" appended.
                dig.getSoundPlayer().playSoundName(RandomSource.pickRandom(Dog.getSoundNames()) + ".ogg")
            }
        }

        /**
         * Each sound handle is disposed after the base command is disposed.
         */
        override fun dispose() {
            super.dispose()
            for (entry in sounds.entries) {
                entry.value.dispose()
            }
        }

    }

    inner class DinoSkullScene: PlayBlendedCommand("scene/digs/dino_scull") {
        init {
            this.setEventListener {
                if (it == "snd") {
                    this@DogTreasureDig.getSoundPlayer().playSoundName(RandomSource.pickRandom(Dog.getSoundNames()) + ".ogg")
                }
                if (it == "skull_jaw_drop") {
                    this@DogTreasureDig.getSoundPlayer().playSoundName("village/skull_jaw_drop")
                }
                if (it == "bark") {
                    this@DogTreasureDig.getSoundPlayer().playSoundName("core/dog-05", volume = 4f)
                }
            }
        }

    }

    fun setTreasureType(treasureType: String?) {
        this.treasureType = treasureType
    }

    /**
     * Same as setTreasureType, under a shorter name.
     */
    fun setTreasure(treasureType: String?) = setTreasureType(treasureType)

    companion object {
        // Suffixes of the chest sound names
        private val treasureActions = arrayOf("find", "key", "open", "close", "hide")
    }
}
