/*
 * Checks GiftRegistry against gifts built on an ArenaFixture arena. It covers which waiting gift
 * an animal name finds, when a gift counts as active, the variant reported for an actor, and how a
 * GiftDrop moves its gift from waiting to unwrapping. JUnit builds a fresh fixture and registry
 * for each test, and gifts reach the registry only through the gift helper.
 */
package yo.nativeland.village.moroz

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import yo.lib.mp.gl.landscape.arena.ArenaFixture

class GiftRegistryTest {
    private val fixture = ArenaFixture()
    private val registry = GiftRegistry()

    /**
     * Variant and state are set before addGift, and the gift is returned so a test can compare it
     * or remove it.
     */
    private fun gift(variant: Int, state: Gift.GiftState): Gift {
        val gift = Gift(fixture.arena)
        gift.variant = variant
        gift.state = state
        registry.addGift(gift)
        return gift
    }

    @Test
    fun findsOnlyAWaitingGiftMeantForTheAnimal() {
        gift(5, Gift.GiftState.DROPPING)
        gift(0, Gift.GiftState.WAITING_FOR_UNWRAP)
        // Only this gift is both variant 5 and waiting, so the dropping variant-5 gift and the
        // waiting variant-0 gift must both be passed over.
        val forGrandpa = gift(5, Gift.GiftState.WAITING_FOR_UNWRAP)

        assertSame(forGrandpa, registry.findGiftFor("grandpa"))
        assertNull(registry.findGiftFor("dog"))
        assertNull(registry.findGiftFor("horse"))
        // A null name is expected to give null, not an exception.
        assertNull(registry.findGiftFor(null))
    }

    @Test
    fun dropOrWaitCountsAsActiveUntilRemoved() {
        // An AIR gift alone leaves the registry inactive, while a DROPPING one makes it active.
        gift(1, Gift.GiftState.AIR)
        assertFalse(registry.hasActiveGift())
        val dropping = gift(1, Gift.GiftState.DROPPING)
        assertTrue(registry.hasActiveGift())

        registry.removeGift(dropping)
        assertFalse(registry.containsGift(dropping))
        assertFalse(registry.hasActiveGift())
    }

    @Test
    fun animalWithoutGiftHasNoIndex() {
        val cow = fixture.createActor().apply { name = "cow" }
        val pig = fixture.createActor().apply { name = "pig" }
        // No gift is registered here, so these values come from the actor's name alone: 3 for cow
        // and -1 for pig.
        assertEquals(3, registry.giftVariantOf(cow))
        assertEquals(-1, registry.giftVariantOf(pig))
    }

    @Test
    fun dropWaitsAfterReleaseAndStopsBlockingOnTouch() {
        val gift = gift(4, Gift.GiftState.DROPPING)
        val drop = object : Gift.GiftDrop(gift) {}

        // Release puts the gift in the waiting state while the drop stays active; a touch then
        // moves the gift to UNWRAPPING and ends the drop.
        drop.onRelease()
        assertTrue(gift.isWaitingForUnwrap)
        assertTrue(drop.isActive())
        drop.onTouch()
        assertEquals(Gift.GiftState.UNWRAPPING, gift.state)
        assertFalse(drop.isActive())
    }
}
