/*
 * Guards the application with a license check that runs at most once per six-hour window. vLC,
 * validateLicense and the scheduled task all lead into ensureValidLicense, which calls the
 * injected Lv and exits the application when it reports failure. The time of the last successful
 * check is shared state, guarded by the synchronized method and marked volatile.
 */
package com.solmevan.lib.service.impl;

import com.solmevan.lib.service.Lv;
import com.solmevan.lib.service.Lvs;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Slf4j
@Service
class LicenseValidationServiceImpl implements Lvs {

    @Autowired
    Lv licenseValidator;

    @Autowired
    private ApplicationContext context;

    private static final long VALIDATION_INTERVAL_MILLIS = 6 * 60 * 60 * 1000; // every 6 hours

    private final ConcurrentHashMap<String, Instant> validatedAt = new ConcurrentHashMap<>();

    private volatile Instant lastValidation = null;

    @Override
    public void vLC() {
        String callerDescription = callerLocation();
        ensureValidLicense(callerDescription);
    }

    public void validateLicense(final String additionalContext) {
        ensureValidLicense(additionalContext);
    }

    @Scheduled(initialDelay = VALIDATION_INTERVAL_MILLIS, fixedRate = VALIDATION_INTERVAL_MILLIS)
    public void scheduledCheck() {
        ensureValidLicense("SCHEDULED_CHECK");
    }

    private void shutdownApplication() {
        System.out.println("Shutting down the application... as the license validation failed!");
        // Exit code 1 is reported through the exit code generator. The thrown exception then stops
        // ensureValidLicense before lastValidation is recorded.
        SpringApplication.exit(context, () -> 1);
        throw new IllegalArgumentException("Shutting down the application... as the license validation failed!");
    }

    private synchronized void ensureValidLicense(final String additionalContext) {
        Instant now = Instant.now();

        // A check runs only when none has succeeded yet or more than six hours have passed. With
        // the last check at t, calls up to and including t+6h reuse it, because isBefore is
        // strict.
        if (lastValidation == null || lastValidation.plus(VALIDATION_INTERVAL_MILLIS, ChronoUnit.MILLIS).isBefore(now)) {
            boolean isValid = licenseValidator.iLV(additionalContext);

            if (!isValid) {
                shutdownApplication();
            }

            lastValidation = now;
            validatedAt.put(additionalContext, now);
        }
    }

    private String callerLocation() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        StackTraceElement caller = stackTrace[3]; // [0] = getStackTrace, [1] = callerLocation, [2] = vLC, [3] = actual caller
        String className = caller.getClassName();
        String methodName = caller.getMethodName();
        int lineNumber = caller.getLineNumber();
        return String.format("%s.%s() at line %s", className, methodName, lineNumber);
    }
}
