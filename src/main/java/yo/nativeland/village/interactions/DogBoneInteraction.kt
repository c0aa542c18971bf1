package yo.nativeland.village.interactions

import yo.nativeland.village.dog.Dog
import yo.nativeland.village.grandpa.Grandpa

/** Grandpa calls the dog over and gives it a bone: the sausage scene with a bone. */
class DogBoneInteraction(grandpa: Grandpa, dog: Dog) : DogSausageInteraction(grandpa, dog) {
    override fun getKey() = "dog_eats_bone"
}
