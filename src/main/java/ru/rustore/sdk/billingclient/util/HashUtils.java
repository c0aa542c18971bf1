/*
 * Adds a string's hash to a seed and multiplies the result, e.g. (1 + h) * 31; a null string
 * throws.
 */
package ru.rustore.sdk.billingclient.util;

public abstract class HashUtils {
    
    public static int combineHash(String str, int hashSeed, int hashMultiplier) {
        return (hashSeed + str.hashCode()) * hashMultiplier; 
    }
}
