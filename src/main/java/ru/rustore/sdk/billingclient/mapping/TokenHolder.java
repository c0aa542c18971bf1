/*
 * Holds a token string that is set under the holder's own lock.
 */
package ru.rustore.sdk.billingclient.mapping;

public final class TokenHolder {

    public String token;

    public final void setToken(String str) {
        synchronized (this) {
            this.token = str;
        }
    }
}
