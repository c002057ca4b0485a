/*
 * Serves as one principal type for password login, OAuth2 and OpenID Connect by implementing all
 * three Spring Security user interfaces. Subclasses built through the shared builder supply
 * identity, authorities, enabled status and account membership. The JWT filter in this library
 * loads one by user id, compares getAccessTokenValidFrom with the token's issue time, checks the
 * token's account against getAccountIds, then calls setCurrentAccount before placing it in the
 * security context. Permissions, password, attributes and OIDC tokens are final; only
 * currentAccountId can change.
 */
package com.solmevan.lib.security;

import java.time.Instant;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.oauth2.core.oidc.OidcIdToken;
import org.springframework.security.oauth2.core.oidc.OidcUserInfo;
import org.springframework.security.oauth2.core.oidc.user.OidcUser;
import org.springframework.security.oauth2.core.user.OAuth2User;

/**
 * Represents the currently logged in user in the security context.
 * It informs spring security about the user's: roles, password, enabled/disabled status, etc...
 *
 * @SuperBuilder: Creates a builder that subclasses can extend.
 */
@SuperBuilder
public abstract class AbstractUserPrincipal implements UserDetails, OidcUser, OAuth2User {

    // Spring Security
    @Getter
    protected final Set<String> permissions;
    @Getter
    protected final String hashedPassword;
    protected final Map<String, Object> attributes;

    // Open ID Connect
    protected final OidcIdToken idToken;
    protected final OidcUserInfo userInfo;

    // Internal
    @Getter
    protected UUID currentAccountId;

    /**
     * Claims and attributes come from the same map, and a null map yields an empty immutable map
     * so callers need no null check.
     */
    public Map<String, Object> getClaims() {
        return this.attributes != null ? this.attributes : Collections.emptyMap();
    }

    public OidcUserInfo getUserInfo() {
        return this.userInfo;
    }

    public OidcIdToken getIdToken() {
        return this.idToken;
    }

    @Override
    public Map<String, Object> getAttributes() {
        return this.attributes != null ? this.attributes : Collections.emptyMap();
    }

    @Override
    public String getPassword() {
        return this.hashedPassword;
    }

    /**
     * Expiry and locking are not enforced here because these three checks return true, which
     * leaves isEnabled as the only status a subclass decides.
     */
    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    public abstract Collection<? extends GrantedAuthority> getAuthorities();

    public abstract String getUsername();

    public abstract boolean isEnabled();

    public abstract String getName();

    public abstract void setCurrentAccount(final UUID accountId);

    public abstract List<UUID> getAccountIds();

    public abstract UUID getUserId();

    public abstract UUID getTenantId();

    public abstract Instant getAccessTokenValidFrom();
}
