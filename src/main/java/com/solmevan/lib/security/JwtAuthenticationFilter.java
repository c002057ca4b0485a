/*
 * Authenticates a request from a bearer JWT. extractToken reads the Authorization header, the
 * token provider validates and decodes the token, and the user details service loads the principal
 * by the token's subject. On success the principal is stored in the security context with its
 * account selected. An invalid token, a stale token or an exception only logs and leaves the
 * request unauthenticated, and the chain always continues.
 */
package com.solmevan.lib.security;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.time.Instant;
import java.util.Date;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.util.StringUtils;
import org.springframework.web.filter.OncePerRequestFilter;

@Slf4j
public class JwtAuthenticationFilter extends OncePerRequestFilter {

    @Autowired
    private JwtTokenProviderBase tokenProvider;

    @Autowired
    private CustomUserDetailsBaseService userDetailsService;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        filter(request, response, filterChain);

    }

    private void filter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {

        try {

            String jwt = extractToken(request);
            if (StringUtils.hasText(jwt) && tokenProvider.validateToken(jwt)) {

                JWTClaims decodedJwtClaims = tokenProvider.jwtClaims(jwt);
                UUID userId = decodedJwtClaims.getUserId();

                AbstractUserPrincipal userDetails = userDetailsService.loadUserById(userId);

                Date jwtIssuedAt = decodedJwtClaims.getIssuedAt();
                Instant accessTokenValidFrom = userDetails.getAccessTokenValidFrom();

                 // A token issued before accessTokenValidFrom is rejected, for example one issued
                 // at t=100 when validFrom is t=105. A token issued exactly at validFrom passes
                 // because isAfter is strict.
                 if (accessTokenValidFrom.isAfter(jwtIssuedAt.toInstant())) {
                    log.warn("Token is invalid! The user has changed his password since this token creation!");
                } else if (userDetails.getAccountIds().stream().noneMatch(id -> id.equals(decodedJwtClaims.getAccountId()))) {
                    log.error("Token is invalid! Account id " + decodedJwtClaims.getAccountId() + " does not belong to current user, userId: " + userId);
                } else {
                    userDetails.setCurrentAccount(decodedJwtClaims.getAccountId());

                    // Credentials stay null, and the authorities are read after the current
                    // account has been set on the principal.
                    UsernamePasswordAuthenticationToken authentication = new UsernamePasswordAuthenticationToken(userDetails, null, userDetails.getAuthorities());
                    authentication.setDetails(new WebAuthenticationDetailsSource().buildDetails(request));

                    SecurityContextHolder.getContext().setAuthentication(authentication);
                }
            }
        } catch (Exception ex) {
            // Exceptions from parsing, UUID conversion or user lookup are swallowed so the request
            // still reaches the chain, unauthenticated.
            log.error("Could not set user authentication in security context", ex);
        }

        filterChain.doFilter(request, response);
    }

    private String extractToken(HttpServletRequest request) {

        String bearerToken = request.getHeader("Authorization");
        if (StringUtils.hasText(bearerToken) && bearerToken.startsWith("Bearer ")) {
            // Index 7 skips the seven characters of "Bearer ". A header of just "Bearer " yields
            // an empty string, which hasText then rejects.
            return bearerToken.substring(7, bearerToken.length());
        }
        return null;
    }
}
