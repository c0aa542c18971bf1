/*
 * An immutable key made of a name, a scope and an enabled flag. Equality and hashing both cover
 * all three fields, so equal keys hash alike in hash-based collections.
 */
package ru.rustore.sdk.billingclient.cachekey;

import java.util.Objects;

public final class CacheKey {
    
    public final String name;
    public final String scope;
    public final boolean enabled;
    
    public CacheKey(String name, String scope, boolean enabled) {
        this.name = name;
        this.scope = scope;
        this.enabled = enabled;
    }
    
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof CacheKey)) return false;
        CacheKey other = (CacheKey) obj;
        // The flag is compared first. Name and scope are then dereferenced, so a key built with a
        // null name or scope throws NullPointerException here.
        return this.enabled == other.enabled && this.name.equals(other.name) && this.scope.equals(other.scope);
    }
    
    @Override
    public final int hashCode() {
        return Objects.hash(this.name, this.scope, this.enabled);
    }
}
