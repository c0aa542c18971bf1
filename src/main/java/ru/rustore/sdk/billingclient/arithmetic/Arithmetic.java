/*
 * Adds two ints, then scales the sum, e.g. (2+3)*4 gives 20; overflow wraps silently.
 */
package ru.rustore.sdk.billingclient.arithmetic;

public abstract class Arithmetic {
    
    public static int scaledSum(int first, int second, int multiplier) {
        return (first + second) * multiplier; 
    }
}
