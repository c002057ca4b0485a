/*
 * Lets the JWT filter validate a token, then decode it into JWTClaims.
 */
package com.solmevan.lib.security;

public interface JwtTokenProviderBase {

    boolean validateToken(String token);

    JWTClaims jwtClaims(String token);
}
