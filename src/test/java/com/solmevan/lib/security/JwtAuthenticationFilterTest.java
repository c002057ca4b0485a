/*
 * Builds a plain Spring context holding a JwtAuthenticationFilter, a token provider and a user
 * lookup, then sends requests with various Authorization headers through the filter and reads the
 * Authentication left in SecurityContextHolder. Tokens are signed here with HS256 and read back by
 * the provider with SECRET. One request authenticates: a Bearer token signed with SECRET, issued
 * after the user's accessTokenValidFrom, whose accountId is among the user's accounts. The other
 * requests, each breaking one of these conditions or sending no header, stay unauthenticated, and
 * the chain goes on each time.
 */
package com.solmevan.lib.security;

import static org.assertj.core.api.Assertions.assertThat;

import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.io.Decoders;
import io.jsonwebtoken.security.Keys;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import lombok.experimental.SuperBuilder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

class JwtAuthenticationFilterTest {

    private static final String SECRET = "c2VzcbK6VLsvmR3kXm75pBUgbU7uyH9nhF1sRGHphM5nOFNfMec6it2ig98v";
    private static final String OTHER_SECRET = "YW5adSpalx2oLDIpJIRtk2AdPQEhgPDpq6IsRgS4TDEicLXoiS0iAi7epa70X8u=";

    /**
     * The token's account is the second of the user's two accounts, so the passing test shows the
     * match is not limited to the first entry.
     */
    private final UUID accountId = UUID.randomUUID();
    /**
     * One hour ago: tokens issued now come after it, a token issued two hours ago comes before it.
     */
    private final Instant validFrom = Instant.now().minus(1, ChronoUnit.HOURS);
    private final TestUser user = TestUser.builder().userId(UUID.randomUUID()).tenantId(UUID.randomUUID())
            .accountIds(List.of(UUID.randomUUID(), accountId)).accessTokenValidFrom(validFrom)
            .authorities(List.of(new SimpleGrantedAuthority("ROLE_USER"))).build();

    private final JwtTokenProviderBase tokenProvider = new JwtTokenProviderBase() {
        @Override
        public boolean validateToken(String token) {
            try {
                // Any JwtException or IllegalArgumentException while reading the claims counts as
                // an invalid token instead of propagating.
                return jwtClaims(token) != null;
            } catch (JwtException | IllegalArgumentException e) {
                return false;
            }
        }

        @Override
        public JWTClaims jwtClaims(String token) {
            // Every token is read against SECRET; the OTHER_SECRET case in the rejection test
            // relies on this.
            return new JWTClaims(token, SECRET);
        }
    };

    private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();

    /**
     * The filter is a bean of a host's context, its fields filled from what the host hands in.
     */
    @BeforeEach
    void startHost() {
        context.registerBean(JwtTokenProviderBase.class, () -> tokenProvider);
        // The lookup returns the test user only for that user's id and null for any other id.
        context.registerBean(CustomUserDetailsBaseService.class, () -> id -> id.equals(user.getUserId()) ? user : null);
        // Registered by class, so the context creates the filter and fills its dependencies from
        // the two beans above; refresh must follow all three registrations.
        context.registerBean(JwtAuthenticationFilter.class);
        context.refresh();
    }

    @AfterEach
    void stopHost() {
        context.close();
        // SecurityContextHolder is thread-bound static state, so clearing it keeps one test's
        // authentication from showing up in the next.
        SecurityContextHolder.clearContext();
    }

    @Test
    void validBearerTokenAuthenticatesTheUserInTheTokensAccount() throws Exception {
        Authentication authentication = filter("Bearer " + token(SECRET, accountId, Instant.now()));

        assertThat(authentication.getPrincipal()).isSameAs(user);
        assertThat(authentication.getAuthorities()).extracting(GrantedAuthority::getAuthority).containsExactly("ROLE_USER");
        // The filter records the token's accountId claim on the principal as its current account.
        assertThat(user.getCurrentAccountId()).isEqualTo(accountId);
    }

    @Test
    void rejectedTokensLeaveTheRequestUnauthenticated() throws Exception {
        // Issued two hours ago, before the user's validFrom.
        assertThat(filter("Bearer " + token(SECRET, accountId, validFrom.minus(1, ChronoUnit.HOURS)))).isNull();
        // The account in the token is not one of the user's accounts.
        assertThat(filter("Bearer " + token(SECRET, UUID.randomUUID(), Instant.now()))).isNull();
        assertThat(filter(null)).isNull();
        // Wrong scheme for a valid token.
        assertThat(filter("Basic " + token(SECRET, accountId, Instant.now()))).isNull();
        // Signed with a different key.
        assertThat(filter("Bearer " + token(OTHER_SECRET, accountId, Instant.now()))).isNull();
        // JUnit makes a new test instance, and so a new user, per test method, so this proves none
        // of the rejected requests set an account.
        assertThat(user.getCurrentAccountId()).isNull();
    }

    /**
     * Runs the request through the filter and returns the authentication it left; the chain must
     * go on in every case.
     */
    private Authentication filter(String authorization) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        if (authorization != null) {
            request.addHeader("Authorization", authorization);
        }
        MockFilterChain chain = new MockFilterChain();
        context.getBean(JwtAuthenticationFilter.class).doFilter(request, new MockHttpServletResponse(), chain);
        // MockFilterChain records the request it was called with, so the same request here means
        // the filter passed it on unchanged.
        assertThat(chain.getRequest()).isSameAs(request);
        return SecurityContextHolder.getContext().getAuthentication();
    }

    private String token(String secret, UUID tokenAccountId, Instant issuedAt) {
        return Jwts.builder()
                .setSubject(user.getUserId().toString())
                .claim("tenantId", user.getTenantId().toString())
                .claim("accountId", tokenAccountId.toString())
                .setIssuedAt(Date.from(issuedAt))
                .signWith(Keys.hmacShaKeyFor(Decoders.BASE64.decode(secret)), SignatureAlgorithm.HS256)
                .compact();
    }

    @SuperBuilder
    static class TestUser extends AbstractUserPrincipal {

        private final UUID userId;
        private final UUID tenantId;
        private final List<UUID> accountIds;
        private final Instant accessTokenValidFrom;
        private final Collection<? extends GrantedAuthority> authorities;

        @Override
        public Collection<? extends GrantedAuthority> getAuthorities() {
            return authorities;
        }

        @Override
        public String getUsername() {
            return userId.toString();
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public String getName() {
            return userId.toString();
        }

        @Override
        public void setCurrentAccount(UUID accountId) {
            // Writes the inherited currentAccountId field, which the tests read back through
            // getCurrentAccountId.
            this.currentAccountId = accountId;
        }

        @Override
        public List<UUID> getAccountIds() {
            return accountIds;
        }

        @Override
        public UUID getUserId() {
            return userId;
        }

        @Override
        public UUID getTenantId() {
            return tenantId;
        }

        @Override
        public Instant getAccessTokenValidFrom() {
            return accessTokenValidFrom;
        }
    }
}
