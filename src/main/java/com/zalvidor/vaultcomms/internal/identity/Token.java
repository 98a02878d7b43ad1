/*
 * Holds an access token with an absolute expiry time and answers whether it has already expired or
 * will expire within a 600-second buffer.
 */
package com.zalvidor.vaultcomms.internal.identity;

import java.util.Date;
import java.util.Locale;

public class Token {
    /**
     * isNearExpiration turns true once expiry is less than ten minutes away.
     */
    private static final long EXPIRATION_BUFFER_SECONDS = 600;

    private final String mAccessToken;
    private final Date mExpires;

    public Token(String accessToken, Date expires) {
        mAccessToken = accessToken;
        mExpires = expires;
    }

    public String accessToken() {
        return mAccessToken;
    }

    public boolean isExpired() {
        return mExpires.before(new Date());
    }

    public boolean isNearExpiration() {
        final Date addExpiritionBuffer = new Date();
        addExpiritionBuffer.setTime(addExpiritionBuffer.getTime() + (EXPIRATION_BUFFER_SECONDS * 1000));
        return expiresAt().before(addExpiritionBuffer);
    }

    public Date expiresAt() {
        // Returns a copy so callers cannot move the stored expiry.
        return new Date(mExpires.getTime());
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Token{access=%s, expiresAt=%s}", mAccessToken, mExpires);
    }
}
