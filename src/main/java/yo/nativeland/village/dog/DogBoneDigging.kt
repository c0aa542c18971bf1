/*
 * Ends a dog's bone digging: the dog stands, its mouth slot is cleared and the bone-end animation
 * plays; the dog then carries nothing and gets a new target before stopping.
 */
package yo.nativeland.village.dog

import rs.core.DirectionUtil
import yo.nativeland.village.animal.AnimalPose
import yo.nativeland.village.commands.AttachToSlotCommand

class DogBoneDigging : DogActorBase()  {

    override fun onBegin() {
        playPose(AnimalPose.STAND)
        addCommand(AttachToSlotCommand("mouth", ""))
        addCommand(DogAnimation("scene/digs/bone_end"))
        enqueueCallback {
            dog.carry = Dog.Type.NONE
            // Target is 40 ahead of the facing; for example, x 100 facing left gives 60.
            dog.targetPosition = Dog.Target(dog.worldX + DirectionUtil.getSign(dog.direction) * 40f, dog.groundY)
        }
        enqueueStop()
    }

    override fun getBlendDuration(cur: String, next: String): Float  = 0f
}
