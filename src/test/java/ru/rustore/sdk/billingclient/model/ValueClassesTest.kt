/*
 * Checks equality, hashing and text form for SandboxInfo, and three-field equality for CacheKey.
 */
package ru.rustore.sdk.billingclient.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import ru.rustore.sdk.billingclient.cachekey.CacheKey

class ValueClassesTest {
    @Test
    fun sandboxInfoEqualsByEnabled() {
        assertEquals(SandboxInfo(true), SandboxInfo(true))
        assertEquals(SandboxInfo(true).hashCode(), SandboxInfo(true).hashCode())
        // The static hashEnabled(false) must equal the hash of an instance built with false, so
        // the two ways of hashing agree.
        assertEquals(SandboxInfo.hashEnabled(false), SandboxInfo(false).hashCode())
        assertNotEquals(SandboxInfo(true), SandboxInfo(false))
        assertEquals("SandboxInfo(enabled=true)", SandboxInfo(true).toString())
    }

    @Test
    fun cacheKeyEqualsByAllThreeFields() {
        val key = CacheKey("products", "user", true)
        assertEquals(key, CacheKey("products", "user", true))
        assertEquals(key.hashCode(), CacheKey("products", "user", true).hashCode())
        // Changing any single one of the three fields must break equality.
        assertNotEquals(key, CacheKey("other", "user", true))
        assertNotEquals(key, CacheKey("products", "other", true))
        assertNotEquals(key, CacheKey("products", "user", false))
    }
}
