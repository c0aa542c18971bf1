/*
 * Appends a string and a terminator, then returns the builder's whole content.
 */
package ru.rustore.sdk.billingclient.util;

public abstract class StringUtils {
    
    public static String appendTerminated(StringBuilder sb, String str, char terminator) {
        return sb.append(str).append(terminator).toString();
    }
}
