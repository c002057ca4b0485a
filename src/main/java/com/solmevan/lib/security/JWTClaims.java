package com.solmevan.lib.security;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;

import java.util.Date;
import java.util.UUID;

/**
 * Helper class for user jwt (JSON web token).
 */
public class JWTClaims {

    Claims claims;

    /**
     * Parses and verifies eagerly, so a bad signature or expired token throws from this
     * constructor.
     */
    public JWTClaims(final String token, final String jwtSecret) {
        init(token, jwtSecret);
    }

    /**
     * Gets the user id from the token claims.
     *
     * @return {@link UUID} user id
     */
    public UUID getUserId() {
        return getUser();
    }

    /**
     * Gets the tenant id from the token claims.
     *
     * @return {@link UUID} tenant id
     */
    public UUID getTenantId() {
        return getTenant();
    }

    /**
     * Gets the account id from the token claims.
     *
     * @return {@link UUID} account id
     */
    public UUID getAccountId() {
        return getAccount();
    }

    /**
     * Gets the issued at from the token claims.
     *
     * @return {@link Date}
     */
    public Date getIssuedAt() {
        return getIssuedAtDate();
    }

    // INTERNAL

    private void init(final String token, final String jwtSecret) {
        claims = Jwts.parser()
                .setSigningKey(jwtSecret)
                .parseClaimsJws(token)
                .getBody();
    }

    private UUID getUser() {
        // The subject must be a UUID string, otherwise IllegalArgumentException is thrown.
        return UUID.fromString(claims.getSubject());
    }

    private UUID getTenant() {
        // A missing tenantId claim gives null, and UUID.fromString then throws
        // NullPointerException.
        return UUID.fromString(claims.get("tenantId", String.class));
    }

    private UUID getAccount() {
        return UUID.fromString(claims.get("accountId", String.class));
    }

    private Date getIssuedAtDate() {
        return claims.getIssuedAt();
    }
}
