package yo.nativeland.village.dog

import yo.nativeland.village.moroz.Gift

/** The names DogScript uses for the dog scripts. */
typealias DogArrivalScript = DogIdle
typealias UfoBoneItemTask = DogBoneDigging
typealias MeatItemTask = DogEat

/** The dog's script under the name Java and some Kotlin callers use (`getDog()`); Kotlin sees only the `dog` property. */
fun DogActorBase.getDog(): Dog = dog

/** The UFO lifts the dog (the abduction scene). */
object DogUfoAbduction {
    @Suppress("FunctionName")
    fun LiftScript() = DogAbduction.DogUfoAbductionScene()
}

/** A gift Moroz left for the dog: the dog walks to it and unwraps it. */
object DogGift {
    @Suppress("FunctionName")
    fun Target(dog: Dog, gift: Gift) = DogUnwrapGift.Factory(dog, gift)
}
