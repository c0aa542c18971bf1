package yo.nativeland.village.interactions

/** Names the actor scripts use for the village's interactions. */
typealias InteractionGrandmaCatPlay = CatPlayInteraction
typealias InteractionGrandmaCatKnit = KnittingInteraction
typealias InteractionCatFight = CatFight
typealias CatGrandmaPetInteraction = PetCatInteraction
typealias CatFishingInteraction = FishingCatInteraction
typealias InteractionGrandpaDogPlay = DogStickInteraction
typealias InteractionGrandmaCowMilk = MilkingInteraction
