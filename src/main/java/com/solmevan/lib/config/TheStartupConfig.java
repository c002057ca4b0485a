/*
 * Enables scheduling and runs a single delayed license check through the injected service once the
 * application has started.
 */
package com.solmevan.lib.config;

import com.solmevan.lib.service.Lvs;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;

@Configuration
@EnableScheduling
@RequiredArgsConstructor
public class TheStartupConfig {

    /**
     * Final, so Lombok's generated constructor injects it.
     */
    private final Lvs licenseValidationService;

    // Runs once, 5 seconds after startup; the maximal delay keeps it from repeating
    @Scheduled(initialDelay = 5000, fixedDelay = Long.MAX_VALUE)
    public void validateLicenseAfterDelay() {
        validate();
    }

    private void validate() {
        // Whatever vLC throws propagates to the scheduler.
        licenseValidationService.vLC();
    }
}
