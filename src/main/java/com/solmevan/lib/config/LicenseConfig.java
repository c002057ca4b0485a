package com.solmevan.lib.config;

import com.solmevan.lib.Lvf;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.web.client.RestTemplate;

/**
 * Wraps the injected filter in an explicit registration so that its URL mapping, order and name
 * are fixed here.
 */
@Configuration
@EnableScheduling
@RequiredArgsConstructor
public class LicenseConfig {

    private final Lvf licenseValidationFilter;

    // Static, so the license validator can get it without this configuration, which itself waits
    // on the validator through the filter.
    @Bean
    public static RestTemplate restTemplate() {
        return new RestTemplate();
    }

    @Bean
    public FilterRegistrationBean<Lvf> licenseValidationFilterRegistration() {
        return getFilterRegistration();
    }

    // Registers the license filter for all URLs, ahead of every other filter
    private FilterRegistrationBean<Lvf> getFilterRegistration() {
        FilterRegistrationBean<Lvf> registration = new FilterRegistrationBean<>();
        registration.setFilter(licenseValidationFilter);
        registration.addUrlPatterns("/*");
        // No order value is lower, so only another filter also using MIN_VALUE could tie for first
        // place.
        registration.setOrder(Integer.MIN_VALUE);
        registration.setName("licenseValidationFilter");
        return registration;
    }
}
