package com.solmevan.lib;

import com.solmevan.lib.service.Lvs;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Checks the license on every request before passing it on; a refused license throws, so the
 * request goes no further.
 */
@Component
@RequiredArgsConstructor
public class Lvf extends OncePerRequestFilter {

    private final Lvs licenseValidationService;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        // Called directly, so vLC reports this method as its caller.
        licenseValidationService.vLC();
        filterChain.doFilter(request, response);
    }
}
