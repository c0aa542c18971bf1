package yo.nativeland.village.interactions

import yo.nativeland.village.dog.Dog
import yo.nativeland.village.grandpa.Grandpa

/**
 * The sausage game played with a lump of sugar: the same steps and key ("dog_eats_sausage"), another
 * treat in grandpa's hand.
 */
class DogSugarInteraction(grandpa: Grandpa, dog: Dog) : DogSausageInteraction(grandpa, dog) {
    override fun skinName(): String = "sugar"
}
