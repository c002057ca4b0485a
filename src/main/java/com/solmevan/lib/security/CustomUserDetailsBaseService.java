package com.solmevan.lib.security;

import java.util.UUID;

/**
 * Loads the user principal by user id for spring security.
 */
public interface CustomUserDetailsBaseService {

    /**
     * JwtAuthenticationFilter uses the result without a null check; null ends in no
     * authentication.
     */
    AbstractUserPrincipal loadUserById(final UUID userId);

}
